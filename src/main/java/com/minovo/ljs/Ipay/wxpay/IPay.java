package com.minovo.ljs.Ipay.wxpay;

/**
 * Same as {@link PayClient} (the name WebActivity uses).
 */
public interface IPay extends PayClient {
}
