/*
 * Maps an algorithm name to an Alipay SDK asymmetric encryptor: "RSA" and "RSA2" each return a new
 * instance, and any other value, including null, throws AlipayApiException.
 */
package com.nornenix.mobileoffice.ali;

import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.asymmetric.IAsymmetricEncryptor;
import com.alipay.api.internal.util.asymmetric.RSA2Encryptor;
import com.alipay.api.internal.util.asymmetric.RSAEncryptor;

public class AsymmetricManager {

    public static IAsymmetricEncryptor getByName(String type) throws AlipayApiException {
        if ("RSA".equals(type)) {
            return new RSAEncryptor();
        } else if ("RSA2".equals(type)) {
            return new RSA2Encryptor();
        } else {
            throw new AlipayApiException("无效的非对称加密类型:[" + type + "]，可选值为：RSA、RSA2和SM2。");
        }
    }
}
