/*
 * Holds a checkout response parsed by Gson: the nested result object plus the id, ndc, buildNumber
 * and timestamp strings, each filled from the JSON key in its annotation.
 */
package com.lanlador.khudarji.models.wallet;

import com.google.gson.annotations.SerializedName;

public class WalletCheckout {
    @SerializedName("result")
    private Result result;
    @SerializedName("id")
    private String id;
    @SerializedName("ndc")
    private String ndc;
    @SerializedName("buildNumber")
    private String buildNumber;
    /**
     * timestamp is kept as the raw response string and is not parsed here; any field whose key is
     * absent stays null.
     */
    @SerializedName("timestamp")
    private String timestamp;

    public void setResult(Result result){
        this.result = result;
    }
    public Result getResult(){
        return result;
    }
    public void setId(String id){
        this.id = id;
    }
    public String getId(){
        return id;
    }
    public void setNdc(String ndc){
        this.ndc = ndc;
    }
    public String getNdc(){
        return ndc;
    }
    public void setBuildNumber(String buildNumber){
        this.buildNumber = buildNumber;
    }
    public String getBuildNumber(){
        return buildNumber;
    }
    public void setTimestamp(String timestamp){
        this.timestamp = timestamp;
    }
    public String getTimestamp(){
        return timestamp;
    }
}
