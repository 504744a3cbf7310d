package com.minovo.ljs.model;

/**
 * jumpThirdAppData 的参数: {packageId} 打开已安装的应用, 或 {scheme} 以 ACTION_VIEW 打开链接.
 * Gson 填充; 缺省为 "" (只给 scheme 时 packageId 为空串).
 */
public class ThirdAppModel {
    private String packageId = "";
    private String scheme = "";

    public String getPackageId() {
        return packageId;
    }

    public String getScheme() {
        return scheme;
    }
}
