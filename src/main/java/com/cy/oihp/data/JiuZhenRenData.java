package com.cy.oihp.data;

import java.io.Serializable;

public class JiuZhenRenData implements Serializable{
	public String id;
	public String patientId;
	public String mainaccount;
	//状态
	public String status;
	public String name;
	//电话号码
	public String phone;
	//性别
	public String sex;
	//年龄
	public String age;
	//身份证ID号
	public String idcard;
	//出生日期
	public String birthday;
	//照片
	public String photo;
	//监护人姓名
	public String guardianname;
	//监护人身份证ID
	public String guardianidcard;
	//身高
	public String height;
	//体重
	public String weight;
	//药物过敏
	public String drugallergy;
	//药物过敏其他
	public String drugallergyother;
	//家族病史
	public String familyhistory;
	//家族病史其他
	public String familyhistoryother;
	//遗传病史
	public String genetichistory;
	//遗传病史其他
	public String genetichistoryother;
	//既往病史
	public String medicalhistory;
	//既往病史其他
	public String medicalhistoryother;
	//创建时间
	public String ctime;
	//修改时间
	public String mtime;
}
