/*
 * A base for parsed blog data, carrying a total count as a string (default empty) and an int
 * upload flag (default 0). BlogEntity inherits both.
 */
package com.obdario.dynamic.entity;

import com.obdario.model.net.parser.ParserBase;

public class BlogCommonEntity extends ParserBase{

    // "count":总数
    public String count = "";
    public int isUploadSuccess = 0;

    /**
     * @return the count
     */
    public String getCount() {
        return count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(String count) {
        this.count = count;
    }


    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }
}
