// Stand-in for Umeng's WeChat handler (com.umeng.socialize, WeChat through Umeng; not served). The screens
// only declare a field of this type; the stand-in ShareAction / UMShareAPI do the WeChat part themselves.
package com.umeng.socialize.handler;

public class UMWXHandler {
}
