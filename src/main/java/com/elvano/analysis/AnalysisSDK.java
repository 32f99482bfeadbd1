/*
 * Acts as the single entry point of the analytics library. init sets up storage in DataHandler,
 * upload in ReportHandler, a battery broadcast receiver and, when HTTP reporting is on,
 * OpenIdUtils. Each report method validates its input, packs it into an InternalInfo and passes it
 * to DataHandler.save. The network-probe methods throttle their calls with a timestamp kept
 * through Tools.getSaveString and Tools.createSaveString. getHttpDNS resolves a host over HTTP and
 * returns a JSON object with "host", "ipv4" and "ipv6" through the callback. The shared flags
 * isForeign and isHttpReport choose the branches, so init should run before the other calls.
 */
package com.elvano.analysis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.elvano.analysis.callback.OnHttpDnsCallback;
import com.elvano.analysis.callback.OnHttpRequestCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.analysis.internal.BatteryReceiver;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.internal.InternalInfo;
import com.elvano.analysis.internal.OpenIdUtils;
import com.elvano.analysis.internal.ReportHandler;
import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.internal.executor.CustomReportExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance; the constructor is private.
 */
public class AnalysisSDK {

  /**
   * Holds the application context stored by init, and setHttpReport uses it. It stays null until
   * init is given a non-null context.
   */
  private Context mContext;
  private final String TAG = AnalysisSDK.class.getSimpleName();
  /**
   * Defaults to true, but the one- and two-argument init overloads pass false. After those calls
   * the flag is false unless true is passed explicitly.
   */
  @SuppressWarnings("WeakerAccess")
  public boolean isForeign = true;
  /**
   * Gates OpenId setup, device-field collection in reportCustomData and the network-probe methods.
   * When it is false, those steps are skipped and a log line is written.
   */
  public boolean isHttpReport = false;
  /**
   * Set only at the end of a successful first init. Later init calls skip the whole setup block,
   * so flags passed to them are ignored.
   */
  private boolean isInit = false;
  /**
   * Created on the first reportCustomData call and reused by later calls.
   */
  private Executor customReportExecutor;
  /**
   * Filled once by init and used as the stack value by reportEventFunnel. Funnel events therefore
   * share one id for as long as this instance lives.
   */
  private String reportId = "";

  private AnalysisSDK() {
  }

  /**
   * Holder class: the JVM creates mInstance when getInstance first touches this class, and class
   * initialization makes that creation happen once even across threads.
   */
  private static class InstanceImpl {

    private static final AnalysisSDK mInstance = new AnalysisSDK();
  }

  @SuppressWarnings("WeakerAccess")
  public static AnalysisSDK getInstance() {
    return InstanceImpl.mInstance;
  }

  /**
   * 初始化
   *
   * @param context ApplicationContext
   */
  public void init(Context context) {
    init(context, false, false);
  }

  /**
   * 初始化
   *
   * @param isForeign 是否国外版本
   */
  public void init(Context context, boolean isForeign) {
    init(context, isForeign, false);

  }


  /**
   * Sets up the library. Pass an application or activity context; a null context only sets up
   * logging and returns. Only the first call that reaches the isInit check does the setup, and any
   * later call just updates DeviceInfo's context.
   */
  public void init(Context context, boolean isForeign, boolean isHttpReport) {
    // mContext is assigned before the null check, so a failed call still overwrites any context
    // stored earlier.
    mContext = context == null ? null : context.getApplicationContext();
    AnalysisLog.initAdLog(context);
      AnalysisLog.i(TAG, "init");
    if (context == null) {
      AnalysisLog.w(TAG, "init context is null, failed");
      return;
    }

    // DeviceInfo receives the context as passed, before the application-context check below.
    DeviceInfo.getInstance().setContext(context);

    // 使用ApplicationContext，防止内存泄露
    Context applicationContext = context.getApplicationContext();
    if (applicationContext == null) {
      AnalysisLog.w(TAG, "init ApplicationContext is null, failed");
      return;
    }
    // Flags are copied only inside this block, so a second init with different flags changes
    // nothing.
    if (!isInit) {
        this.isForeign = isForeign;
        this.isHttpReport = isHttpReport;
        AnalysisLog.d("result", "初始化数据存储");
      DataHandler.getInstance().init(applicationContext, isForeign);
      AnalysisLog.d("result", "初始化数据上报");
      ReportHandler.getInstance().start(applicationContext, isForeign);
      AnalysisLog.d("result", "动态注册电量广播");
      // Registers a sticky broadcast on the application context so the receiver lives with the
      // process. A second registration cannot happen because of the isInit guard.
      applicationContext.registerReceiver(new BatteryReceiver(),
          new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      AnalysisLog.d("result", "*********************************");
      // getVersion supplies the version shown in this banner.
      AnalysisLog.d("result", "*         " + getVersion() + "        *");
      AnalysisLog.d("result", "*********************************");
      if (isHttpReport) {
        OpenIdUtils.getInstance().init(applicationContext, isForeign);
      }
      // Builds reportId by passing the current milliseconds joined with a random integer to
      // DeviceInfo.md5Decode32.
      reportId = DeviceInfo.getInstance()
          .md5Decode32("" + System.currentTimeMillis() + new Random(100).nextInt());
      isInit = true;
    }
  }


  /**
   * Turns HTTP reporting on or off at runtime. When turned on, it stores the game id and then
   * initializes OpenId with the context saved by init, so init should have succeeded first.
   */
  public void setHttpReport(boolean isHttpReport, String gameid) {
    this.isHttpReport = isHttpReport;
    if (isHttpReport) {
      OpenIdUtils.getInstance().setGameId(mContext, gameid);
      OpenIdUtils.getInstance().init(mContext, isForeign);
    }
  }


  @Deprecated
  public void setHttpReport(boolean isHttpReport) {
    this.isHttpReport = isHttpReport;
    if (isHttpReport) {
      OpenIdUtils.getInstance().init(mContext, isForeign);
    }
  }

  /**
   * Unlike setHttpReport, only initializes when HTTP reporting is already on; otherwise it just
   * logs an error.
   */
  public void initOpenId(Context context) {
    if (isHttpReport) {
      OpenIdUtils.getInstance().init(context, isForeign);
    } else {
      AnalysisLog.e(TAG, "用户未授权，暂不初始化openId!");
    }
  }


  /**
   * 开启定时器
   *
   * @param timeInfo 上报时间间隔
   */
  public void startTimerReport(String timeInfo) {
    // Passes the interval string unchanged to ReportHandler, which parses and schedules it.
    ReportHandler.getInstance().startTimeReport(timeInfo);
  }

  /**
   * 停止定时器
   */
  public void stopTimerReport() {
    ReportHandler.getInstance().stopTimer();
  }

  /**
   * 暂停定时器
   */
  public void pauseTimerReport() {
    ReportHandler.getInstance().pauseTimer();
  }

  /**
   * 恢复定时器
   */
  public void resumeTimerReport() {
    // Restarts the ReportHandler timer with reStartTimeReport after pauseTimerReport.
    ReportHandler.getInstance().reStartTimeReport();
  }


  /**
   * 上报数据
   */
  public boolean reportEventFunnel(String eventId, String eventLabel, String desc,
      String extra) {
    // Same as the five-argument reportEvent, with reportId from init as the stack. Before init,
    // reportId is "" and so is the stack.
    return reportEvent(eventId, eventLabel, desc, reportId, extra);
  }

  /**
   * 上报数据
   */
  public boolean reportEvent(String eventId, String eventLabel, String desc, String stack,
      String extra) {
    boolean isReportEventSuccess = false;
    AnalysisLog.i(TAG, "reportEvent");
    AnalysisLog.v(TAG, "eventLabel=" + eventLabel + "\neventId=" + eventId + "\ndesc=" + desc
        + "\nstack=" + stack + "\nextend=" + extra);

    // An empty or null label is checked first, so it fails before eventId is looked at.
    if (TextUtils.isEmpty(eventLabel)) {
      AnalysisLog.w(TAG, "eventLabel is empty, report failed");
      return isReportEventSuccess;
    }

    // Nulls in desc, stack and extra become "", so InternalInfo never receives null for these
    // fields.
    if (desc == null) {
      desc = "";
    }

    if (stack == null) {
      stack = "";
    }

    if (extra == null) {
      extra = "";
    }

    if (TextUtils.isEmpty(eventId)) {
      AnalysisLog.w(TAG, "eventId is empty, report failed");
    } else {
       isReportEventSuccess =true;
      InternalInfo info = new InternalInfo();
      info.setEventLabel(eventLabel);
      info.setEventId(eventId);
      info.setDescription(desc);
      info.setStack(stack);
      info.setExtra(extra);
      DataHandler.getInstance().save(info);
    }
    return isReportEventSuccess;
  }

  /**
   * 上报数据
   */
  public boolean reportEvent(String eventId, String eventLabel, String extra) {
    boolean isReportEventSuccess = false;
    AnalysisLog.i(TAG, "reportEvent");
    AnalysisLog.v(TAG, "eventLabel=" + eventLabel + "\neventId=" + eventId + "\nextend=" + extra);

    if (TextUtils.isEmpty(eventLabel)) {
      AnalysisLog.w(TAG, "eventLabel is empty, report failed");
      return isReportEventSuccess;
    }

    if (extra == null) {
      extra = "";
    }

    if (TextUtils.isEmpty(eventId)) {
      AnalysisLog.w(TAG, "eventId is empty, report failed");
    } else {
        isReportEventSuccess =true;
      InternalInfo info = new InternalInfo();
      info.setEventLabel(eventLabel);
      info.setEventId(eventId);
      info.setExtra(extra);
      info.setDescription("");
      info.setStack("");
      DataHandler.getInstance().save(info);
    }
    return isReportEventSuccess;
  }

  /**
   * 上报数据
   */
  public void reportCustomData(final Context context, final String eventId,
      final String eventLabel, final String desc, final String stack,
      final Map<String, String> extra) {
    if (customReportExecutor == null) {
      // Created lazily on first use; the same executor serves every later call.
      customReportExecutor = new CustomReportExecutor();
    }
    // desc and stack are defaulted here on the caller's thread because the Runnable can only
    // capture final values.
    final String descFinal = desc == null ? "" : desc;
    final String stackFinal = (stack == null ? "" : stack);
    customReportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        AnalysisLog.i(TAG, "reportCustomData");
        AnalysisLog.v(TAG,
            "eventLabel=" + eventLabel + "\neventId=" + eventId + "\ndesc=" + descFinal
                + "\nstack=" + stackFinal);

        if (TextUtils.isEmpty(eventLabel)) {
          AnalysisLog.w(TAG, "eventLabel is empty, report failed");
          return;
        }

        if (TextUtils.isEmpty(eventId)) {
          AnalysisLog.w(TAG, "eventId is empty, report failed");
          return;
        }

        // A null map stops the report, but missing keys inside it are handled key by key below.
        if (extra == null) {
          AnalysisLog.w(TAG, "extra is null, report failed");
          return;
        }

        String extraString;
        String gameId;
        String eventName;
        // The record is "plat_<game_id>_<eventname>", a tab, then pipe-separated fields filled by
        // position. To add a field, add one placeholder and one argument at the same position. A
        // missing argument makes String.format throw MissingFormatArgumentException, while an
        // extra argument is silently dropped.
        String formatString = "plat_%s_%s" + "\t"
            + "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s";

        // game_id and eventname are the only required keys; if either is missing or empty, nothing
        // is saved.
        gameId = extra.get("game_id");
        if (TextUtils.isEmpty(gameId)) {
          AnalysisLog.w(TAG, "gameId is null, report failed");
          return;
        }

        eventName = extra.get("eventname");
        if (TextUtils.isEmpty(eventName)) {
          AnalysisLog.w(TAG, "eventName is null, report failed");
          return;
        }
        Date currentTime = new Date();
        // The pattern has no explicit time zone, so createTimeLocal uses the device's default
        // zone, which the timezone field records next to it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createTimeLocal = formatter.format(currentTime);
        // Converts milliseconds to whole seconds by integer division, so 12345678 ms becomes
        // "12345".
        String createTimeTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

        // Device fields start as "" so that, without HTTP reporting, their slots in the record
        // stay empty but still keep their positions.
        String deviceId = "";
        String deviceName = "";
        String isJailbreak = "";
        String netType = "";
        String mno = "";
        String os_ver = "";
        String device_model = "";
        String device_factory = "";
        String lang = "";
        String phone_num = "";
        String resolution = "";
        String isNotify = "";
        String total_mem_size = "";
        String availabel_mem_size = "";
        String total_disk_size = "";
        String availabel_disk_size = "";
        String battery_remain = "";
        String is_vpn = "";
        String client_ip = "";
        String country = "";
        String appVersion = "";
        String appPackage = "";
        // isHttpReport is read when the task runs, not when reportCustomData was called.
        if(isHttpReport){
           deviceId = DeviceInfo.getInstance().getAndroidId();
           deviceName = Tools.getBrand();
           isJailbreak =  Tools.isRootSystem() ? "1" : "0";
           netType =Tools.getNetworkType(context);
           mno = Tools.getNetOperator(context);
           os_ver = Tools.getAndroidVerion();
           // device_model and deviceName both come from Tools.getBrand, so the two fields hold the
           // same value.
           device_model = Tools.getBrand();
           device_factory = Tools.getFactory();
           lang = Tools.getLanguage();
           phone_num = Tools.getPhoneNumber(context);
           resolution = Tools.getResolution(context);
           isNotify =   Tools.isNotificationEnabled(context)? "1":"0";
           total_mem_size = Tools.getMemTotalSize(context);
           availabel_mem_size = Tools.getMemAvailableSize(context);
           total_disk_size = Tools.getRomTotalSize(context);
           availabel_disk_size = Tools.getRomAvailableSize(context);
           battery_remain = Tools.getBattery();
           is_vpn = Tools.isVpnUsed() ? "1" : "0";
           // Unlike the other map values, client_ip is read only when HTTP reporting is on and is
           // defaulted to "".
           client_ip = extra.get("client_ip");
           if (TextUtils.isEmpty(client_ip)) {
              client_ip = "";
           }
           country = context.getResources().getConfiguration().locale.getCountry();

        }else {
          AnalysisLog.e(TAG, "用户未授权，不采集设备相关信息!");
        }
        // App version and package are collected whether or not HTTP reporting is on.
        appVersion = Tools.getVersionName(context);
        appPackage = Tools.getPackageName(context);
        // A missing or empty channel_id is reported as "0".
        String channel = extra.get("channel_id");
        if (TextUtils.isEmpty(channel)) {
          channel = "0";
        }

        String app_id = gameId;
        String app_name = eventName;
        String app_version = appVersion;
        String bundle_id = appPackage;
        // Keys missing from the map give null here, and %s formats null as the text "null".
        // extra_6 to extra_10 are the only optional keys defaulted to "" instead.
        String openid = extra.get("opid");
        String kunlunid = extra.get("opgameid");
        String server_id = extra.get("server_id");
        String server_type = extra.get("server_type");
        String account_id = extra.get("account");
        String register_time = extra.get("account_register_time");
        String first_online_time = extra.get("account_first_ingame_time");
        String role_id = extra.get("role_id");
        String role_name = extra.get("role_name");
        String level = extra.get("level");
        String vip_level = extra.get("vip_level");
        String role_register_time = extra.get("role_register_time");
        String combat_capability = extra.get("role_power");
        String association_id = extra.get("role_union_id");
        String money = extra.get("role_paid");
        String callback_type = extra.get("role_type");
        String campaign_id = extra.get("ad_user");
        String event_id = extra.get("extra_event_id");
        String loadingstepname = extra.get("loading_step");
        String iskeystep = extra.get("is_key_loading_step");
        String extra1 = extra.get("extra_1");
        String extra2 = extra.get("extra_2");
        String extra3 = extra.get("extra_3");
        String extra4 = extra.get("extra_4");
        String extra5 = extra.get("extra_5");
        String extra6 = extra.get("extra_6") == null ? "" : extra.get("extra_6");
        String extra7 = extra.get("extra_7") == null ? "" : extra.get("extra_7");
        String extra8 = extra.get("extra_8") == null ? "" : extra.get("extra_8");
        String extra9 = extra.get("extra_9") == null ? "" : extra.get("extra_9");
        String extra10 = extra.get("extra_10") == null ? "" : extra.get("extra_10");

        // Each argument fills the next placeholder in order: the first two fill the plat_ prefix,
        // and the rest fill the pipe-separated fields.
        extraString = String.format(formatString,
            app_id, // 游戏ID
            app_name, // 事件名称
            eventName, // 事件名称
            app_id, // 游戏ID
            createTimeLocal,//创建时间
            createTimeTimestamp, // 创建时间戳
            timezone, // 时区

            deviceId, // 设备ID
            deviceName, // 设备名称
            isJailbreak, // 是否越狱
            netType, // 网络类型
            mno, // 网络运营商
            os_ver, //系统版本号
            bundle_id, // Bundle ID
            app_version, // 版本号
            device_model, // 设备型号
            device_factory, // 设备生产厂商
            phone_num, // 手机号码
            resolution, // 分辨率
            isNotify, // 游戏通知开闭状态
            total_mem_size, // 总内存大小
            availabel_mem_size, // 可用内存大小
            total_disk_size, // 总磁盘大小
            availabel_disk_size, // 可用磁盘大小
            battery_remain, // 剩余电量
            is_vpn, // 是否使用代理
            client_ip, // 客户端IP
            country, // 国家
            lang, // 语言
            channel, // 渠道号

            app_version, // 用户游戏版本
            bundle_id, // 用户BundleId
            openid, // OpenId
            kunlunid, // opgameid
            server_id, // 本游戏内角色所属的服务器
            server_type, // 本游戏内角色所属的服务器类型
            account_id, // 游戏内登录的角色账号ID
            register_time, // 本游戏内帐号注册时间
            first_online_time, // 游戏内帐号首次登录本游戏时间
            role_id, // 角色ID
            role_name, // 角色名称
            level, // 角色等级
            vip_level, // vip等级
            role_register_time, // 角色注册时间
            combat_capability, // 角色战力
            association_id, // 角色所属公会ID
            money, // 角色充值金额
            callback_type, // 角色类型
            campaign_id, // 广告用户
            event_id, // 事件ID
            loadingstepname, // 加载步骤
            iskeystep, // 是否关键加载步骤
            extra1, // 扩展字段1
            extra2, // 扩展字段2
            extra3, // 扩展字段3
            extra4, // 扩展字段4
            extra5, // 扩展字段5
            extra6, // 扩展字段6
            extra7, // 扩展字段7
            extra8, // 扩展字段8
            extra9, // 扩展字段9
            extra10 // 扩展字段10
        );

        // The formatted record goes into the extra field of a normal InternalInfo, so it is stored
        // the same way as plain reportEvent data.
        InternalInfo info = new InternalInfo();
        info.setEventLabel(eventLabel);
        info.setEventId(eventId);
        info.setDescription(descFinal);
        info.setStack(stackFinal);
        info.setExtra(extraString);
        DataHandler.getInstance().save(info);
      }
    });
  }


  /**
   * 获取设备信息
   */
  public String getDeviceInfo(Context context) {
    // Delegates to DeviceInfo.toJson; this class adds nothing.
    return DeviceInfo.getInstance().toJson(context);
  }
  /**
   * 获取设备信息
   */
  public String getDeviceInfoForBehavior(Context context) {
    return DeviceInfo.getInstance().toJsonBehaviorData(context);
  }

  /**
   * 获取数据用于网络探针
   */
  public String getDeviceInfoForNetwork(Context context) {
    return DeviceInfo.getInstance().toJsonNetData(context);
  }

  /**
   * 获取网络配置信息
   */
  public void getNetWorkConfig(Context context, String host, String timeInterval,
      OnNetConfigCallback netConfigCallback) {
    try {
      if (!isHttpReport) {
        AnalysisLog.e(TAG, "用户未授权，网络探针操作暂停!");
        return;
      }
      // An empty interval or no saved timestamp counts as a first run: it saves the current time
      // and fetches right away.
      if (TextUtils.isEmpty(timeInterval) || TextUtils.isEmpty(
          Tools.getSaveString(context, "analysis_sp_name", "timeInterval"))) {

        //第一次获取网络探针
        AnalysisLog.d(TAG, "timeInterval===第一次获取网络或者timeInterval为空");
        Tools.createSaveString(context, "analysis_sp_name", "timeInterval",
            String.valueOf(System.currentTimeMillis()));
        DeviceInfo.getInstance().getNetWorkConfig(context, host, netConfigCallback);
        return;
      }

      //如果不满足条件则不上报，返回
      AnalysisLog.d(TAG, "timeInterval===非第一次获取网络");
      long currenTime = System.currentTimeMillis();

      long lastOnlineTime = Long.parseLong(
          Tools.getSaveString(context, "analysis_sp_name", "timeInterval"));
      // The interval is in minutes. For "30", the limit is 30 × 60 × 1000 = 1,800,000 ms, so a
      // fetch 1,800,001 ms after the saved time proceeds and resets the timestamp.
      if (currenTime - lastOnlineTime > (Long.parseLong(timeInterval) * 60 * 1000)) {
        Tools.createSaveString(context, "analysis_sp_name", "timeInterval",
            String.valueOf(currenTime));
        DeviceInfo.getInstance().getNetWorkConfig(context, host, netConfigCallback);
      } else {
        AnalysisLog.d(TAG, "timeInterval===未到上报时间间隔");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 获取新的网络配置信息
   */
  public void getNewNetWorkConfig(Context context, String host, String timeInterval,
      OnNewNetConfigCallback newNetConfigCallback) {
    try {
      if (!isHttpReport) {
        AnalysisLog.e(TAG, "用户未授权，网络探针操作暂停!");
        return;
      }
      if (TextUtils.isEmpty(timeInterval) || TextUtils.isEmpty(
          Tools.getSaveString(context, "analysis_sp_name", "timeInterval"))) {

        //第一次获取网络探针
        AnalysisLog.d(TAG, "timeInterval===第一次获取网络或者timeInterval为空");
        Tools.createSaveString(context, "analysis_sp_name", "timeInterval",
            String.valueOf(System.currentTimeMillis()));
        DeviceInfo.getInstance().getNewNetWorkConfig(context, host, newNetConfigCallback);
        return;
      }

      //如果不满足条件则不上报，返回
      AnalysisLog.d(TAG, "timeInterval===非第一次获取网络");
      long currenTime = System.currentTimeMillis();

      long lastOnlineTime = Long.parseLong(
          Tools.getSaveString(context, "analysis_sp_name", "timeInterval"));
      if (currenTime - lastOnlineTime > (Long.parseLong(timeInterval) * 60 * 1000)) {
        Tools.createSaveString(context, "analysis_sp_name", "timeInterval",
            String.valueOf(currenTime));
        DeviceInfo.getInstance().getNewNetWorkConfig(context, host, newNetConfigCallback);
      } else {
        AnalysisLog.d(TAG, "timeInterval===未到上报时间间隔");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 设置上报时间间隔
   */
  public boolean setLogSendInterval() {
    AnalysisLog.i(TAG, "setLogSendInterval");
    return true;
  }

  /**
   * 是否显示日志
   *
   * @param enable 是否显示日志
   */
  public boolean setLogEnabled(boolean enable) {
    AnalysisLog.i(TAG, "setLogEnabled");
    // Sets the static allowLog flag, which affects every AnalysisLog call in the process.
    AnalysisLog.allowLog = enable;
    return true;
  }


    /**
     * Resolves host to IP addresses over HTTP and passes {"host","ipv4":[...],"ipv6":[...]} to
     * callback. The foreign branch asks a Google DNS JSON endpoint for A records and then chains
     * to getHttpDNSV6. The domestic branch sends the host DES-encrypted as hex and reads back a
     * ";"-separated list.
     */
    public void getHttpDNS(final String host, final OnHttpDnsCallback callback){
        AnalysisLog.i(TAG,"getHttpDNS  host:"+host);
        String url ;
        Map<String, String> header = new HashMap<>();
        if (AnalysisSDK.getInstance().isForeign) {
            // Tools.getTargetIp gives the server address, and the "Host: dns.google" header names
            // the service, so the request can skip a normal DNS lookup.
            url = "https://" + Tools.getTargetIp("8.8.8.8") + "/resolve?name=" + host + "&type=A";
            header.put("Host", "dns.google");
        } else {
            // The host is sent as the hex output of encryptStr. If encryption throws, the dn
            // parameter is empty.
            String enHost = encryptStr(host);
            url = "http://" + Tools.getTargetIp("119.29.29.29") + "/d?dn=" + enHost + "&id=YOUR_DNS_ID";
        }
        try {
            // The arrays are put into json before the request and filled later through the same
            // references, so entries added in the callbacks show up in json.toString().
            final JSONObject json = new JSONObject();
            final JSONArray ipv4arr = new JSONArray();
            final JSONArray ipv6arr = new JSONArray();
            json.put("host", host);
            json.put("ipv4", ipv4arr);
            json.put("ipv6", ipv6arr);
            ReportHandler.getInstance().httpRequest(url,header, new OnHttpRequestCallback() {
                @Override
                public void onResult(String result) {
                    AnalysisLog.i(TAG,"getHttpDNS  onResult:"+result);
                    try {
                        if (AnalysisSDK.getInstance().isForeign) {
                            // With no "Answer" array, array is null, and the loop throws. The
                            // catch below still goes on to the IPv6 lookup, so the IPv4 list stays
                            // empty.
                            JSONArray array = new JSONObject(result).optJSONArray("Answer");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject answer = array.optJSONObject(i);
                                // DNS type 1 is an A record; only those entries are kept as IPv4
                                // addresses.
                                if (answer.optInt("type") == 1) {
                                    String newHost = answer.optString("data");
                                    AnalysisLog.i(TAG,"getHttpDNS  new host:"+newHost);
                                    ipv4arr.put(newHost);
                                }
                            }
                            //解析内容
                            json.put("ipv4", ipv4arr);
                            //查询 ipv6
                            getHttpDNSV6(host, ipv6arr, json, callback);
                        } else {
                            //国内版本
                            if (result.isEmpty()) {
                                callback.onResult(json.toString());
                            } else {
                                String ips = decryprStr(result);
                                if (ips.isEmpty()) {
                                    callback.onResult(json.toString());
                                } else {
                                    String[] arr = ips.split(";");
                                    for (String ip : arr) {
                                        ipv4arr.put(ip);
                                    }
                                    json.put("ipv4", ipv4arr);
                                    callback.onResult(json.toString());
                                }
                            }
                        }
                    } catch (Throwable e) {
                        AnalysisLog.i(TAG,"getHttpDNS  error");
                        e.printStackTrace();
                        if (AnalysisSDK.getInstance().isForeign){
                            getHttpDNSV6(host, ipv6arr, json, callback);
                        }else {
                            callback.onResult(json.toString());
                        }
                    }
                }
            });
        }catch (JSONException e){
            // Reached only if building the initial JSON fails. It replies with a fresh empty
            // skeleton so the callback still gets a result.
            try {
                final JSONObject json = new JSONObject();
                final JSONArray ipv4arr = new JSONArray();
                final JSONArray ipv6arr = new JSONArray();
                json.put("host", host);
                json.put("ipv4", ipv4arr);
                json.put("ipv6", ipv6arr);
                callback.onResult(json.toString());
            }catch(Throwable throwable){
            }
            e.printStackTrace();
        }
    }
    /**
     * Second stage of the foreign lookup: it queries AAAA records, adds type-28 answers to ipv6arr
     * and then sends the whole json, including the IPv4 results from the first stage.
     */
    private void getHttpDNSV6(final String host, final JSONArray ipv6arr, final JSONObject json, final OnHttpDnsCallback callback){
        AnalysisLog.i(TAG,"getHttpDNSV6  host:"+host);
        try{
            String url = "https://" + Tools.getTargetIp("[2001:4860:4860::8888]") + "/resolve?name=" + host + "&type=AAAA";
            Map<String, String> header = new HashMap<>();
            header.put("Host", "dns.google");
            ReportHandler.getInstance().httpRequest(url, header,new OnHttpRequestCallback() {
                @Override
                public void onResult(String result) {
                    AnalysisLog.i(TAG,"getHttpDNSV6  onResult:"+result);
                    try {
                        JSONArray array = new JSONObject(result).optJSONArray("Answer");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject answer = array.optJSONObject(i);
                            // DNS type 28 is an AAAA (IPv6) record; other answer types, such as
                            // CNAME chains, are skipped.
                            if(answer.optInt("type")==28){
                                String newHost = answer.optString("data");
                                AnalysisLog.i(TAG,"getHttpDNSv6  new host:"+newHost);
                                ipv6arr.put(newHost);
                            }
                        }
                        //解析内容
                        json.put("ipv6",ipv6arr);
                        callback.onResult(json.toString());
                    }catch (Exception e){
                        AnalysisLog.i(TAG,"getHttpDNSV6  error");
                        callback.onResult(json.toString());
                    }
                }
            });
        }catch (Throwable e){
            callback.onResult(json.toString());
        }
    }

    /** DES加密 */
    private String encryptStr(String content) {
        String encryptKey = "YOUR_KEY";
        String result = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(encryptKey.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
            result = parseByte2HexStr(encrypted);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /** DES解密 */
    private String decryprStr(String content) {
        String encryptKey = "YOUR_KEY";
        String result = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(encryptKey.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,keySpec);
            byte[] decrypted = cipher.doFinal(parseHexStr2Byte(content));
            result = new String(decrypted);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 将16进制转换为二进制
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length()/2];
        for (int i = 0;i< hexStr.length()/2; i++) {
            int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
    /**
     * 将二进制转换成16进制
     */
    public static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF stops sign extension, so the byte -1 becomes "ff" instead of
            // "ffffffff".
            String hex = Integer.toHexString(buf[i] & 0xFF);
            // Pads single-digit values so each byte takes exactly two characters; the byte 10
            // becomes "0a", and parseHexStr2Byte can split the string evenly.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

  /**
   * Returns the version string that init prints in its log banner.
   */
  public String getVersion() {
    return "3.0.2";
  }
}
