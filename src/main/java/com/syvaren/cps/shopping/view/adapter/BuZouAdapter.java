/*
 * Lists fabubuzou step entries in a ListView. Each row shows a title chosen from the entry's task
 * id and a delete icon that removes that row. The adapter keeps the list passed to its
 * constructor, or a new empty one for null, and every mutator edits that list in place and then
 * calls notifyDataSetChanged so the ListView rebinds. getView reuses rows through a ViewHolder
 * stored as the row's tag. The delete icon's tag carries the row position that onClick reads back.
 */
package com.syvaren.cps.shopping.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.fabubuzou;

import java.util.ArrayList;
import java.util.List;

public class BuZouAdapter extends BaseAdapter implements View.OnClickListener {
    LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, so adds and removes here also change the
     * caller's list; it is never null after construction.
     */
    List<fabubuzou> date;
    Context mContext;

    public BuZouAdapter(Context context, List<fabubuzou> date) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        if (date != null) {
            this.date = date;
        } else {
            this.date = new ArrayList<>();
        }
    }

    public void adddatetolv(fabubuzou date) {
        this.date.add(date);
        notifyDataSetChanged();
    }

    /**
     * Removes by index; an index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void deldatetolv(int i) {
        this.date.remove(i);
        notifyDataSetChanged();
    }

    public List<fabubuzou> getdate() {
        if (date != null) {
            return date;
        }
        return null;
    }

    /**
     * Replaces the contents in place rather than the reference; a null argument is ignored and no
     * refresh happens.
     */
    public void updatetolv(List<fabubuzou> updatetolv) {
        if (updatetolv != null) {
            this.date.clear();
            this.date.addAll(updatetolv);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (date != null) {
            return date.size();
        }
        return 0;
    }

    @Override
    public fabubuzou getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.buzoulv_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String type = getItem(position).getTaskid();
        // Stays -1 when the task id matches none of the cases, and the second switch then sets no
        // title.
        int s = -1;
        // A null task id makes the string switch throw NullPointerException.
        switch (type) {
            case "297e0fb668183714016818372eda0000":
                s = 3;
                break;
            case "297e0fb6681837c101681837d5040000":
                s = 4;
                break;
            case "297e0fb66818383f0168183851eb0000":
                s = 5;
                break;
            case "297e0fb66818363f0168183656740000":
                s = 2;
                break;
            case "297e0fb66818356b016818357d440000":
                s = 1;
                break;
            case "297e0fb6681833e101681833f5050000":
                s = 0;
                break;
        }
        switch (s) {
            case 0:
                viewHolder.title.setText("输入网址");
                break;
            case 1:
                viewHolder.title.setText("图文说明");
                break;
            case 2:
                viewHolder.title.setText("传二维码");
                break;
            case 3:
                viewHolder.title.setText("复制数据");
                break;
            case 4:
                viewHolder.title.setText("收集截图");
                break;
            case 5:
                viewHolder.title.setText("收集信息");
                break;

        }

        viewHolder.del.setOnClickListener(this);
        // The position is set on every bind so a recycled row's icon reports its current index,
        // not the one it was created for.
        viewHolder.del.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        deldatetolv((Integer) v.getTag());

    }

    class ViewHolder {
        TextView title;
        ImageView del;
        LinearLayout xiangqing;

        public ViewHolder(View view) {
            title = view.findViewById(R.id.buzou_title);
            del = view.findViewById(R.id.buzou_del);
            xiangqing = view.findViewById(R.id.xiangqing);
        }
    }
}
