package com.nornenix.mobileoffice;

/**
 * @describe 页面URL配置类
 */
public class UrlConfig {
    /**
     * 回调方法名后缀
     */
    public final static String CALLBACK = "_CALLBACK";
    /**
     * 替换图片路径文本文件
     */
    public final static String URL_TXT = "/static/config.txt";
    /**
     * 启动页图片
     */
    public final static String URL_IMG = "/static/startimg.jpg";

    //扫码登录
    public final static String SCAN_LOGIN = "SCAN_LOGIN";
    //扫码
    public final static String SCAN_BARCODE = "SCAN_BARCODE";
    //调用系统服务
    public final static String INVOKE_SERVICE = "INVOKE_SERVICE";
    //清理应用
    public final static String CLEAR_APP = "CLEAR_APP";
    //更新启动页
    public final static String UPDATE_STARTPAGE = "UPDATE_STARTPAGE";
    //更新url
    public final static String UPDATE_APP = "UPDATE_APP";

    //APP版本、是否需要更新(自定义域名)等等
    public final static String ORG_JUD_WEBORMOBILE = "ORG_JUD_WEBORMOBILE";

    //选择图片
    public final static String SELECTIMAGE = "SELECTIMAGE";

    //删除文件
    public final static String DeleteFile = "DeleteFile";

    //改变状态栏颜色
    public final static String CHANGENAVCOLOR_APP = "CHANGENAVCOLOR_APP";
    //打开支付宝发票列表
    public final static String Alipay_INVOICE = "Alipay_INVOICE";

    //调用微信发票
    public final static String WeChat_INVOICE = "WeChat_INVOICE";

    //调用办公文件
    public final static String OFFICES_LOOK = "OFFICES_LOOK";

    //设置系统推送
    public final static String APNSMESSAGE = "APNSMESSAGE";

    //更改自定义域名
    public final static String UpdateUrlCustomCode = "UpdateUrlCustomCode";

    //分享pdf文件
    public final static String GETSHAREPDF = "GETSHAREPDF";

    //选择文件并将文件内容编码为 base64 格式
    public final static String SELECTIMAGEBASE64 = "SELECTIMAGEBASE64";

    //获取最新的网络状态
    public final static String GetNetWorkState = "GetNetWorkState";

    //是否智能柜
    public final static String ISGXZNBG = "ISGXZNBG";

    //智能柜唤醒
    public final static String GXYDBGWEAKUP = "GXYDBGWEAKUP";

    //分享pdf文件 原生接口
    public final static String SHAREPDF = "SHAREPDF";

    //添加柜
    public final static String ADD_CABINET = "ADD_CABINET";


}
