/*
 * Holds two int settings, a test type and a test mode, whose expected values are the public
 * constants below. The setters store any int without checking it against those constants.
 */
package com.lanlavo.sdk.client.testtool.model;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

public class TestParams extends BaseEntity {
    public static final int TESTTYPE_PCB = 1;//测试类型,PCB 测试
    public static final int TESTTYPE_FINAL = 2;//测试类型,整机测试
    public static final int TESTMODE_AUTO = 1;//测试方式, 自动
    public static final int TESTMODE_MANUAL = 2;//测试方式, 手动

    /**
     * Both fields default to 0 until set, which matches none of the constants.
     */
    private int ft_type;//测试类型,可取值:PCB测试、整机测试
    private int ft_mode;//测试方式,可取值:自动测试、手动测试

    public int getFt_mode() {
        return ft_mode;
    }

    public int getFt_type() {
        return ft_type;
    }

    public void setFt_mode(int ft_mode) {
        this.ft_mode = ft_mode;
    }

    public void setFt_type(int ft_type) {
        this.ft_type = ft_type;
    }
}
