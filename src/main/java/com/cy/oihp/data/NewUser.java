package com.cy.oihp.data;

import java.io.Serializable;

/**
 * real_info starts null, so check it before reading the nested fields.
 */
public class NewUser implements Serializable {

    public String nickname;
    /**
     * str: 姓名
     */
    public String name;
    /**
     * str: 手机号
     */
    public String mobile;
    /**
     * obj real_info: 真实信息
     */
    public RealInfo real_info;

}
