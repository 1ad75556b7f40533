/*
 * Shows GaoJiaModel.DataBean.DatasBean task rows in a ListView with avatar, title, name, category,
 * progress count and unit price. Tapping a row's clickable area opens NetXiangQiActivity for that
 * task. The list given to the constructor is kept as is, or replaced by a new empty list for null,
 * and UpDate refills it in place before notifyDataSetChanged. getView recycles rows through a
 * ViewHolder kept in the row tag and stores the position on the click target so onClick can find
 * the item.
 */
package com.syvaren.cps.shopping.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.GaoJiaModel;
import com.syvaren.cps.shopping.view.activity.NetXiangQiActivity;
import com.syvaren.cps.shopping.view.custom.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DaTingAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Never null after construction, so getCount's null check always takes the size branch.
     */
    List<GaoJiaModel.DataBean.DatasBean> date;
    LayoutInflater inflater;
    Context context;

    public DaTingAdapter(List<GaoJiaModel.DataBean.DatasBean> date, Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        if(date != null){
            this.date = date;
        }else{
            this.date = new ArrayList<>();
        }
    }

    /**
     * A null list is ignored; otherwise the contents are swapped without replacing the list
     * reference the adapter holds.
     */
    public void UpDate(List<GaoJiaModel.DataBean.DatasBean> date){
        if(date != null){
            this.date.clear();
            this.date.addAll(date);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        if(date != null){
            return date.size();
        }
        return 0;
    }

    @Override
    public GaoJiaModel.DataBean.DatasBean getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.datinglv_layout,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar loads only when a customer is present. Without one, the row shows the default
        // portrait, so a recycled row does not keep the avatar it showed before.
        if(getItem(position).getCustomer()!=null){
            String url = getItem(position).getCustomer().getHeadpicUrl();
            Glide.with(context).load(url).asBitmap().error(R.mipmap.icon_portrait).placeholder(R.mipmap.icon_portrait).into(viewHolder.img);
        }else{
            Glide.clear(viewHolder.img);
            viewHolder.img.setImageResource(R.mipmap.icon_portrait);
        }
        viewHolder.title.setText(getItem(position).getTitle());
        viewHolder.name.setText(getItem(position).getName());
        // The category is read without a null check, so an item without one throws here.
        viewHolder.type.setText(getItem(position).getCategory().getName());
        // Earned count is total volume minus remaining; for a volume of 10 with 3 remaining the
        // text reads 7人已赚,剩余3人.
        int yij = getItem(position).getVolume()-getItem(position).getRemainVolume();
        viewHolder.renshu.setText(yij+"人已赚,剩余"+getItem(position).getRemainVolume()+"人");
        viewHolder.sangjin.setText(getItem(position).getUnitPrice()+"元");
        viewHolder.dianji.setOnClickListener(this);
        // The tag is rewritten on every bind so a recycled row passes its current position to
        // onClick.
        viewHolder.dianji.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, NetXiangQiActivity.class);
        // The tapped position indexes the list to send the item's id as the taskid extra, along
        // with an empty signId.
        intent.putExtra("taskid", date.get((Integer) view.getTag()).getId());
        intent.putExtra("signId", "");
        context.startActivity(intent);
    }

    class ViewHolder {
        CircleImageView img;
        TextView title;
        TextView name;
        TextView type;
        TextView renshu;
        TextView sangjin;
        RelativeLayout dianji;

        public ViewHolder(View view) {
            img = view.findViewById(R.id.dating_img);
            title = view.findViewById(R.id.dating_title);
            name = view.findViewById(R.id.dating_name);
            type = view.findViewById(R.id.dating_type);
            renshu = view.findViewById(R.id.dating_ren);
            sangjin = view.findViewById(R.id.dating_sangjin);
            dianji =  view.findViewById(R.id.dianjiji);
        }
    }
}
