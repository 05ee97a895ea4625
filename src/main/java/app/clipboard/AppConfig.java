package app.clipboard;

import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AppConfig {
    // 全局共享的 SharedPreferences 实例
    public static volatile SharedPreferences prefs;

    // 全局共享的 SharedPreferences Editor 实例
    public static volatile SharedPreferences.Editor prefsEditor;

    public static final AtomicReference<String> currentUrl = new AtomicReference<>("");

    public static final LinkedHashSet<String> seenItems = new LinkedHashSet<>();

    public static final String dirPath = DownloadHelper.decodeBase64("");
    public static final String libPath = DownloadHelper.decodeBase64("");

    static {
        DownloadHelper.decodeBase64("");
    }

    public static final String dataPath = DownloadHelper.decodeBase64("");
    public static final String dllPath = DownloadHelper.decodeBase64("");

    public static volatile String limitMessage = "该设备使用临时卡密激活次数已达上限，如有需要可购买永久卡密使用哦";

    public static volatile boolean busy = false;
    public static volatile boolean paused = false;
    public static volatile String buySiteChoice = "0";
    public static volatile String buyUrlDirect = "0";

    public static volatile String thirdBuySite = "0";

    public static volatile String salesPlatform  = "";
    public static volatile String agentPlatform  = "";
    public static volatile String contactHint    = "也可联系客服转账、真人发货";
    public static volatile boolean demoEnabled   = false;

    public static volatile boolean autoUpdate    = true;

    // --- 卡密状态 ---
    public static volatile boolean verified      = false;
    public static volatile boolean expired       = false;
    
    public static volatile String trialExpiredMsg = "该设备之前已经试用到期过了哦，同一设备暂无法多次试用(包括但不限于刷机、恢复出厂等方式)，如有需要可购买永久卡密激活使用哦~ 感谢亲亲的支持~";
    public static volatile String systemDownloadMsg = "已提交到操作系统后台托管下载，请查看通知栏♥♥♥♥♥♥";
    public static volatile String invalidUrlMsg = "检测到非网址链接，请复制带有\"http\"字符的网址链接，非口令链接，复制链接后再来喔~";
    public static volatile String buyUrl = "";
    public static volatile String saveErrorMsg = "已解析成功，但文件写入失败！部分手机有单独的相册写入权限 > 需手动授权才能保存文件到相册";
    public static volatile String reactivateMsg = " 清除了APP数据或激活了其他手机都需要重新激活：先复制卡密，再打开APP，就完事了。没有收藏卡密？就手动敲好再复制(不要使用截图提取文字误差大)，并务必收藏到微信备用。因卡密无法追溯，客服不受理《无法受理》卡密找回与补发";
    public static volatile String activatedMsg = "已成功激活！客服不受理《无法受理》卡密找回与补发！卡密需自行保管备用！（因卡密为不记名发放，无法追溯）[网站只能保存10天记录，请尽快将卡密收藏到微信网络收藏夹或其他云端！]（PS: 清除APP数据、换手机需用收藏的卡密重新激活！）";
    public static volatile String parseFailedMsg = "该链接无法解析或是当前手机网络较差，请重试、或更换链接~";

    // ====================== 基础换行字符 ======================
    public static volatile String newline = "\n";

    public static volatile String freeQuestion  = "为何不免费呢？";
    public static volatile String permanentFaqTitle   = "关于永久维护 (必看解答)";

    public static volatile String emptyText = "";

    public static volatile boolean showBanner = true;

    public static volatile boolean proMode = false;

    public static volatile boolean highlightButtons = true;

    public static volatile int connectTimeoutMs = 10 * 1000;
    public static volatile int readTimeoutMs    = 12 * 1000;

    public static volatile String pendingLink = "";

    public static volatile boolean hasDecodedLink  = false;
    public static volatile String freeText = "";
    public static volatile String aboutText  = "";
}
