package com.cy.oihp.data;

import java.io.Serializable;

public class RealInfo implements Serializable {

    /**
     * str: 姓名
     */
    public String realname;
    /**
     * int  sex
     */
    public int sex;

    /**
     * str: 出生日期
     */
    public String birthday;
    /**
     * str: 民族
     */
    public String nation;
    /**
     * str: 国籍
     */
    public String country;
    /**
     * str: 身份证号
     */
    public String idnumber;
    /**
     * str: 电话号
     */
    public String phone;
    public String name;
    /**
     * str: 身高
     */
    public String height;
    /**
     * str: 体重
     */
    public String weight;
    /**
     * str: 腰围
     */
    public String waist;
    /**
     * str: 体质指数
     */
    public String bmi;
    /**
     * str: 是否吸烟
     */
    public String is_smoke;
    /**
     * str: do not edit, 吸烟年数
     */
    public String smoke_year;
    /**
     * str: do not edit, 支数
     */
    public String smoke_count;
    /**
     * str: 血压
     */
    public String bloodpressure_data;
    /**
     * str: 血糖
     */
    public String bloodsugar_data;
    /**
     * str: 血脂
     */
    public String bloodfat_data;
    /**
     * str: uuid
     */
    public String uuid;
    /**
     * str: patcode
     */
    public String patcode;
    /**
     * str: 校准系数
     */
    public String calibration_mpr;
    /**
     * str: 头像
     */
    public String avatar;
    public String patient_uid;
    public String mobile;
    public String ctime;
    public String mtime;


}
