/*
 * Holds one process-wide record of a certification attempt: the entered name and ID number, image
 * bytes, OCR data, a body-check flag, a comparison outcome, and three response code and message
 * pairs. Callers first obtain it through getInstance(Context), which creates it; the no-argument
 * getInstance only hands back that same object. Init resets identity input and all results between
 * attempts. clearResult and clearResultInfo reset only outcomes, so a retry can keep what was
 * captured.
 */
package com.evlalin.user.personal.certify;

import android.content.Context;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID; mInstance is static and so is not part of the
 * serialized form.
 */
public class CollectInfoInstance implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Assigned only by getInstance(Context), and only while null, so once created every caller
     * shares the same fields.
     */
    private static CollectInfoInstance mInstance  = null;

    private String name;
    private String idcard;

    private String frontUri;
    private byte[] frontId;
    private byte[] ocrfrontId;

    private byte[] selBuffer;

    private boolean bodySuccess;

    /**
     * Created with the object and never reassigned; Init calls its clearAll instead, so a
     * reference returned by getOcrInfo stays the live one across attempts.
     */
    private OcrInfo ocrInfo = new OcrInfo();

    /**
     * Holds RT_Default until a comparison result is stored; clearResult and Init put it back.
     */
    private int iCompareSucess = EnumInstance.RT_Default;
    private String strCompareResult = "";

    private int response_l1_code = EnumInstance.RT_Default;
    private int response_l2_code = EnumInstance.RT_Default;
    private int response_l3_code = EnumInstance.RT_Default;

    private String response_l1_info = "";
    private String response_l2_info = "";
    private String response_l3_info = "";

    private int sHeight;
    private int sWidth;

    private CollectInfoInstance() {
        Init();
    }

    /**
     * Resets name, ID number, selBuffer and the body flag, then every result and the OCR data;
     * frontUri, frontId, ocrfrontId, sHeight and sWidth keep their values.
     */
    public void Init(){
        this.idcard = null;
        this.name = null;
        this.selBuffer = null;
        this.bodySuccess = false;

        clearResult();
        ocrInfo.clearAll();
    }

    /**
     * Returns the comparison code and all three response codes to RT_Default and every message to
     * empty, leaving captured input untouched.
     */
    public void clearResult(){
        iCompareSucess = EnumInstance.RT_Default;
        response_l1_code = EnumInstance.RT_Default;
        response_l2_code = EnumInstance.RT_Default;
        response_l3_code = EnumInstance.RT_Default;

        strCompareResult = "";

        response_l1_info  = "";
        response_l2_info  = "";
        response_l3_info  = "";
    }

    /**
     * Unlike clearResult, empties only the messages and keeps the codes, so the last attempt's
     * outcome can still be read.
     */
    public void clearResultInfo(){
        strCompareResult = "";

        response_l1_info  = "";
        response_l2_info  = "";
        response_l3_info  = "";
    }

    /**
     * Returns null until getInstance(Context) has run at least once; it never creates the
     * instance.
     */
    public static CollectInfoInstance getInstance() {
        return mInstance;
    }

    /**
     * The first null test skips locking once the instance exists; the second, under the class
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static CollectInfoInstance getInstance(Context mContex) {
        if (mInstance == null) {
            synchronized(CollectInfoInstance.class){
                if (mInstance == null) {
                    mInstance = new CollectInfoInstance();
                }
            }
        }
        return mInstance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getFrontUri() {
        return frontUri;
    }

    public void setFrontUri(String frontUri) {
        this.frontUri = frontUri;
    }

    public byte[] getFrontId() {
        return frontId;
    }

    public void setFrontId(byte[] frontId) {
        this.frontId = frontId;
    }

    public byte[] getOcrfrontId() {
        return ocrfrontId;
    }

    public void setOcrfrontId(byte[] ocrfrontId) {
        this.ocrfrontId = ocrfrontId;
    }

    public byte[] getSelBuffer() {
        return selBuffer;
    }

    public void setSelBuffer(byte[] selBuffer) {
        this.selBuffer = selBuffer;
    }

    public boolean isBodySuccess() {
        return bodySuccess;
    }

    public void setBodySuccess(boolean bodySuccess) {
        this.bodySuccess = bodySuccess;
    }

    public int getiCompareSucess() {
        return iCompareSucess;
    }

    public void setiCompareSucess(int iCompareSucess) {
        this.iCompareSucess = iCompareSucess;
    }

    public String getStrCompareResult() {
        return strCompareResult;
    }

    public void setStrCompareResult(String strCompareResult) {
        this.strCompareResult = strCompareResult;
    }

    public int getResponse_l1_code() {
        return response_l1_code;
    }

    public void setResponse_l1_code(int response_l1_code) {
        this.response_l1_code = response_l1_code;
    }

    public int getResponse_l2_code() {
        return response_l2_code;
    }

    public void setResponse_l2_code(int response_l2_code) {
        this.response_l2_code = response_l2_code;
    }

    public int getResponse_l3_code() {
        return response_l3_code;
    }

    public void setResponse_l3_code(int response_l3_code) {
        this.response_l3_code = response_l3_code;
    }

    public String getResponse_l1_info() {
        return response_l1_info;
    }

    public void setResponse_l1_info(String response_l1_info) {
        this.response_l1_info = response_l1_info;
    }

    public String getResponse_l2_info() {
        return response_l2_info;
    }

    public void setResponse_l2_info(String response_l2_info) {
        this.response_l2_info = response_l2_info;
    }

    public String getResponse_l3_info() {
        return response_l3_info;
    }

    public void setResponse_l3_info(String response_l3_info) {
        this.response_l3_info = response_l3_info;
    }

    public int getsHeight() {
        return sHeight;
    }

    public void setsHeight(int sHeight) {
        this.sHeight = sHeight;
    }

    public int getsWidth() {
        return sWidth;
    }

    public void setsWidth(int sWidth) {
        this.sWidth = sWidth;
    }

    public OcrInfo getOcrInfo() {
        return ocrInfo;
    }

}
