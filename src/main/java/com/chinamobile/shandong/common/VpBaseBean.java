/*
 * Base for parsed server responses: a result code, where 1000 means success, a message that is
 * shown as a toast on failure, and a helper that checks for empty values.
 */
package com.chinamobile.shandong.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.chinamobile.shandong.HeJuHuiApplication;

import java.io.Serializable;
import java.util.Collection;

/**
 *
 * 基础类
 */
public class VpBaseBean implements Serializable {
    public int ResultCode;
    public String Message="网络异常！";


    /**
     * Null, an empty Collection or an empty String count as empty; any other type, for example an
     * Integer 0, is reported as not empty.
     */
    public boolean isEmpty(Object obj){
        boolean isEmpty = false;
        if (obj!=null){
            if (obj instanceof Collection) {
                Collection list = (Collection) obj;
                if (list.size() == 0) {
                    isEmpty = true;
                }
            }else if (obj instanceof String) {
                String content = (String) obj;
                if (TextUtils.isEmpty(content)) {
                    isEmpty = true;
                }
            }
        } else {
            isEmpty = true;
        }
        return isEmpty;
    }

    public boolean isSuccess(){
        return  ResultCode==1000;
    }

    public void showErrorMsg(){
        showErrorMsg(HeJuHuiApplication.getInstance());
    }

    public void showErrorMsg(Context cxt){

        if (cxt!=null){
            try {
                // Prints the stack trace of a fresh exception to log where the error message was
                // requested from; nothing is thrown.
                new Exception().printStackTrace();
                // Concatenating with an empty string turns a null Message into the text null.
                ToastUtil.showToast(cxt,""+Message,Toast.LENGTH_SHORT);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }



}
