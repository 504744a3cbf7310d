package com.minovo.ljs.Ipay.wxpay;

/**
 * Same as {@link PayClient} (the name WebGpslActivity uses).
 */
public interface PayRequest extends PayClient {
}
