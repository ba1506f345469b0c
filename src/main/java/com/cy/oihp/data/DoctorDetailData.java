/*
 * Serializable profile record with contact fields, several string lists, contact and address
 * entries, and nested service objects for consulting, appointments and offered services.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorDetailData implements Serializable {
    public String avatar;
    public ArrayList<String> careerList;
    public String email;
    public ArrayList<String> department;
    public String grade;
    public ArrayList<String> certificationList;
    public String im_nickname;
    public String im_username;
    public String is_verified;
    public String mobile;
    public String name;
    public String oid;
    public String uid;
    public ArrayList<String> statistics;
    public ArrayList<String> prizeList;
    public String uuid;
    public String comment;
    public String sex;
    public String worktime;
    public String speciality;

    /**
     * Each entry is a ListItemData title and content pair.
     */
    public ArrayList<ListItemData> contactList;
    public ArrayList<ListItemData> addressList;
    public ServiceData consult_info;//		    图文
    public ServiceData appoint_info;//		    预约
    public ServiceInfoListData service_info;//  提供服务
    /**
     * Kept as an int, unlike is_verified, which is a string.
     */
    public int status;

}
