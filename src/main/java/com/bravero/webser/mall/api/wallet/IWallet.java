/*
 * Holds the shared wallet constants: three request paths under /mall and groups of integer codes
 * for transaction source, wallet status, wallet error results, platform type, ledger entry type
 * and Apple in-app payment state. There are no methods, so callers compare stored or returned ints
 * against these values.
 */
package com.bravero.webser.mall.api.wallet;

/**
 * 钱包数据接口
 */
public interface IWallet {
    //APPLE IN-APP PAYMENT支付准备
    public static final String APIPATH_PAY_APPLE_PAY_PREPARE = "/mall/applePay/preparePay";
    //APPLE IN-APP PAYMENT处理
    public static final String APIPATH_PAY_APPLE_PAY_VALIDATE = "/mall/applePay/validate";
    //用户钱包基本信息获取
    public static final String APIPATH_MALL_WALLET_INFO_GET = "/mall/wallet/info/get";

    /**
     * Nested holder for source codes. As a member of an interface it is implicitly public and
     * static, so it is referenced as IWallet.TransSource.WALLET.
     */
    class TransSource {
        public static final int WALLET = 1;//钱包充值
        public static final int ORDER = 2;//订单接口
    }

    public static final int WALLET_STATUS_NORMAL = 0;//正常状态
    public static final int WALLET_STATIS_DISABLE = 1;//账户被冻结

    /**
     * Result codes sit in the 8008–8010 range, apart from the small status and type values, so
     * they cannot be mistaken for one another.
     */
    public static final int WALLET_BALANCE_NOT_ENOUGH = 8008;
    public static final int WALLET_NOT_EXIST = 8009;//钱包不存在
    public static final int RECHARGE_ALREADY_DEAL = 8010;//充值已经处理过

    public static final int WALLET_TYPE_ANDROID = 1;//ANDROID系统
    public static final int WALLET_TYPE_IOS = 2;//IOS系统

    public static final int WALLET_SERIAL_TYPE_CHARGE = 1; //充值
    public static final int WALLET_SERIAL_TYPE_REFUND = 2; //退款
    public static final int WALLET_SERIAL_TYPE_TRANSFER = 3; //转账
    public static final int WALLET_SERIAL_TYPE_PAY = 4; //支付

    /**
     * Values 0 to 3 overlap the wallet status and type numbers, so a stored int means something
     * only together with the field it came from.
     */
    public static final int WALLET_APPLE_PAY_STATUS_WAIT = 0; //待处理
    public static final int WALLET_APPLE_PAY_STATUS_SUCCESS = 1; //处理成功
    public static final int WALLET_APPLE_PAY_STATUS_FAILTURE = 2; //处理失败
    public static final int WALLET_APPLE_PAY_STATUS_EXCEPTION = 3; //异常
}
