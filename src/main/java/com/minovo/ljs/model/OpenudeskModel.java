package com.minovo.ljs.model;

/**
 * The customer openHelper(json) opens the customer-service chat for: sdkToken (the customer's id with the
 * chat service), nickName, cellphone, email, description. Filled by Gson.
 */
public class OpenudeskModel {
    private String sdkToken;
    private String nickName;
    private String cellphone;
    private String email;
    private String description;

    public String getSdkToken() {
        return sdkToken;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }
}
