/*
 * Defines string key constants for task and reward settings. Each value is the constant's own name
 * in lower case, for example PREPAID_BOUNTY holds "prepaid_bounty". The class has no behavior.
 */
package com.syvaren.cps.shopping.utils;

public class Constant {


    //任务类型名称
    public final static String TASKTYPE_NAME = "tasktype_name";

    //任务描述
    public final static String TASK_DESCRIPTION = "task_description";
    //词条名称
    public final static String ENTRY_NAME = "entry_name";
    //奖赏标题
    public final static String REWARD_HEADING = "reward_heading";
    //奖赏单价
    public final static String REWARD_UNIT_PRICE = "reward_unit_price";
    //奖赏位数
    public final static String REWARD_PLACES = "reward_places";
    //预付赏金
    public final static String PREPAID_BOUNTY = "prepaid_bounty";
    //限制提交的时间
    public final static String LIMIT_SUBMISSION_TIME = "limit_submission_time";
    //相同号码是否可刷
    public final static String SAME_NUMBER_ISCANBE_REDONE = "same_number_iscanbe_redone";
    //设置上架审核时间
    public final static String SETTING_UP_AUDIT_TIME = "setting_up_audit_time";
    //保证金缴费金额
    public final static String PAYMENT_OF_GUARANTEE_MOUNT = "payment_of_guarantee_mount";
}
