/*
 * Groups the app's general remote calls: version and splash-ad lookups, channel and site
 * configuration, subscription, points (integral) queries, launch reporting and file downloads.
 * Most methods create a NetworkUtils for a relative API path or for an address taken from the
 * params, and map the reply onto a bean class; the version and splash-ad lookups instead fetch raw
 * text and pass it to ResponseParser. Channel and site lookups can use two sources: an API path
 * called with params, or a static JSON address fetched with no params, whose bean gets its success
 * flag from whether an id is present. downloadFiles drives downloadFile one file at a time with a
 * shared progress callback.
 */
package com.solmelio.gansu.dao.network;

import android.content.Context;
import android.text.TextUtils;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.network.dao.BaseDao;
import com.solmelio.gansu.common.network.http.NetworkClient;
import com.solmelio.gansu.common.network.http.NetworkUtils;
import com.solmelio.gansu.common.network.http.request.RequestMethod;
import com.solmelio.gansu.common.network.http.request.RequestParam;
import com.solmelio.gansu.common.network.progress.ProgressManager.ProgressTask.ProgressCallback;
import com.solmelio.gansu.common.utils.LogUtils;
import com.solmelio.gansu.dao.config.AppConfig;
import com.solmelio.gansu.dao.model.params.main.ChannelInfoParams;
import com.solmelio.gansu.dao.model.params.main.ChannelListParams;
import com.solmelio.gansu.dao.model.params.main.OpenAppParams;
import com.solmelio.gansu.dao.model.params.main.RequestSplashADParam;
import com.solmelio.gansu.dao.model.params.main.VersionUpdateParams;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.user.IntegralDetailParams;
import com.solmelio.gansu.dao.model.params.user.IntegralRuleParams;
import com.solmelio.gansu.dao.model.params.user.PersonalIntegralParams;
import com.solmelio.gansu.dao.model.response.ChannelListResult;
import com.solmelio.gansu.dao.model.response.config.AppConfigBean;
import com.solmelio.gansu.dao.model.response.main.ChannelInfoResponse;
import com.solmelio.gansu.dao.model.response.main.RequestSiteInfoResult;
import com.solmelio.gansu.dao.model.response.main.SplashADResult;
import com.solmelio.gansu.dao.model.response.main.VersionUpdateResult;
import com.solmelio.gansu.dao.model.response.user.IntegralDetailBaseResponse;
import com.solmelio.gansu.dao.model.response.user.IntegralRuleResponse;
import com.solmelio.gansu.dao.model.response.user.PersonalIntegralResponse;
import com.solmelio.gansu.dao.parser.ResponseParser;

import java.io.File;
import java.util.List;

public class MainDao extends BaseDao {
    public MainDao(Context context, NetworkClient client) {
        super(context, client);
    }

    // 版本升级接口
    public VersionUpdateResult getVersionUpdate(VersionUpdateParams param) {
        // The whole address comes from the params, and the raw reply text is parsed by
        // ResponseParser instead of being mapped to a bean here.
        NetworkUtils networkUtils = new NetworkUtils(param.getJsonUrl(), context);
        String resultStr = networkUtils.requestForString("", RequestMethod.GET);
        return ResponseParser.parseVersionUpdate(resultStr);
    }

    // 栏目列表接口
    public ChannelListResult getChildChannelList(ChannelListParams param) {
        // A null or empty json path selects the API branch; any non-empty path is fetched directly
        // with GET and no params.
        if (TextUtils.isEmpty(param.getJsonPath())) {
            NetworkUtils networkUtils = new NetworkUtils("configapi/api/config/channel/getChildChannelListByCode", context);
            ChannelListResult responseBean = networkUtils.request(ChannelListResult.class, RequestMethod.POST, param.getMap());

            // The API reply carries the child channels in children; they are copied into list and
            // children is set to null, so the list is held in only one field.
            if (responseBean.getChildren() != null) {
                responseBean.setList(responseBean.getChildren());
                responseBean.setChildren(null);
            }
            return responseBean;
        } else {
            NetworkUtils networkUtils = new NetworkUtils(param.getJsonPath(), context);
            ChannelListResult responseBean = networkUtils.request(ChannelListResult.class, RequestMethod.GET, null);

            // The JSON-file reply counts as successful only when it has a non-empty id; for
            // example, an id of null or "" sets _success to false.
            responseBean.set_success(!TextUtils.isEmpty(responseBean.getId()));
            return responseBean;
        }
    }


    // 客户端获取线上配置接口
    public AppConfigBean getAppConfig() {
        // Takes no arguments from the caller and posts only the shared CommonParams map.
        NetworkUtils networkUtils = new NetworkUtils("configapi/api/config/appTpl/getClienttplData", context);
        AppConfigBean responseBean = networkUtils.request(AppConfigBean.class, RequestMethod.POST, new CommonParams().getMap());
        return responseBean;
    }

    // 闪屏广告接口
    public SplashADResult getSplashAd(RequestSplashADParam requestParam) {
        // Follows the same raw-text path as getVersionUpdate, with the address taken from the
        // params and parsing done by ResponseParser.
        NetworkUtils networkUtils = new NetworkUtils(requestParam.getJsonUrl(), context);
        String resultStr = networkUtils.requestForString("", RequestMethod.GET);

        return ResponseParser.parseSplashAd(resultStr);
    }

    // 下载文件，本地已存在时直接返回成功
    public boolean downloadFile(String localFilePath, String imageUrl, ProgressCallback callBack) {
        try {
            // A null path or address returns false at once, before any File is created.
            if (localFilePath == null || imageUrl == null) {
                return false;
            }
            File localFile = new File(localFilePath);
            // An existing local file counts as downloaded with no network call; the callback still
            // gets 100 of 100 with true as its third argument, the same signal a progress listener
            // receives at the end of a download.
            if (localFile.exists()) {
                if (callBack != null)
                    callBack.onProgress(100, 100, true);
                return true;
            }

            // Only one trailing slash is removed; for example, an address ending "a.png/" becomes
            // one ending "a.png".
            if (imageUrl.endsWith("/")) {
                imageUrl = imageUrl.substring(0, imageUrl.length() - 1);
            }
            NetworkUtils networkUtils = new NetworkUtils(imageUrl, context);

            // The target file and the progress callback travel as named params. A return code of 0
            // from execute with DOWNLOAD is treated as success, and any other code becomes false.
            RequestParam fileParam = networkUtils.createParam("file", localFile);
            RequestParam cbParam = networkUtils.createParam("callback", callBack);
            int ret = networkUtils.execute("", RequestMethod.DOWNLOAD, fileParam, cbParam);
            return ret == 0;
        } catch (Exception e) {
            // Any exception raised inside the try block, from the file check or the download, is
            // logged and turned into false, so callers get a result instead of an exception.
            LogUtils.e("MainDao " + e.getMessage());
            return false;
        }
    }

    // 批量下载文件，任一失败即停止
    public boolean downloadFiles(String prefix, List<String> imageUrlList, ProgressCallback callBack) {
        // Starts as false, so a null or empty list reports failure; otherwise the result is that
        // of the last download attempted.
        boolean ret = false;
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            for (String imageUrl : imageUrlList) {
                // The file name keeps its leading slash: an address ending "img/a.png" yields
                // "/a.png", so a prefix of "/cache/ad" gives the local path "/cache/ad/a.png".
                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
                ret = downloadFile(prefix + fileName, imageUrl, callBack);
                // The first failure stops the loop, so later files are not attempted and the
                // method returns false.
                if (!ret)
                    break;
            }
        }
        return ret;
    }

    // 栏目列表接口
    public ChannelListResult getChannelList(ChannelListParams param) {
        // Same two-source choice as getChildChannelList, but the API reply is returned as is,
        // without moving children into list.
        if (TextUtils.isEmpty(param.getJsonPath())) {
            NetworkUtils networkUtils = new NetworkUtils("configapi/api/config/channel/getChannelList", context);
            ChannelListResult responseBean = networkUtils.request(ChannelListResult.class, RequestMethod.POST, param.getMap());

            return responseBean;
        } else {
            NetworkUtils networkUtils = new NetworkUtils(param.getJsonPath(), context);
            ChannelListResult responseBean = networkUtils.request(ChannelListResult.class, RequestMethod.GET, null);

            responseBean.set_success(!TextUtils.isEmpty(responseBean.getId()));
            return responseBean;
        }
    }

    // 栏目信息接口
    public ChannelInfoResponse getChannelInfo(ChannelInfoParams param) {
        NetworkUtils networkUtils = new NetworkUtils("configapi/api/config/channel/getChannelById", context);
        ChannelInfoResponse responseBean = networkUtils.request(ChannelInfoResponse.class, RequestMethod.POST, param.getMap());

        return responseBean;
    }

    // 站点信息接口
    public RequestSiteInfoResult getSiteInfo(boolean isSX) {
        // isSX picks the source: false asks the config API with the common params, and true reads
        // a static site JSON file with no params.
        if (!isSX) {
            NetworkUtils networkUtils = new NetworkUtils("configapi/api/config/site/getSiteInfo", context);
            RequestSiteInfoResult responseBean = networkUtils.request(RequestSiteInfoResult.class, RequestMethod.GET, new CommonParams().getMap());
            return responseBean;
        } else {
            // AppConfig.loadConfig() runs before the static request, and the reply's success flag
            // is then set from its id, as in the channel lookups.
            AppConfig.loadConfig();
            NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/json/config/site.sitejson", context);
            RequestSiteInfoResult responseBean = networkUtils.request(RequestSiteInfoResult.class, RequestMethod.GET, null);
            responseBean._success = !TextUtils.isEmpty(responseBean.getId());
            return responseBean;
        }

    }

    // 订阅接口
    public CommonResponse subscribe(CommonParams param) {
        // Subscribe and the three integral queries below all POST their params map to relative API
        // paths and return the bean unchecked.
        NetworkUtils networkUtils = new NetworkUtils("memberapi/api/member/subscribe", context);
        CommonResponse responseBean = networkUtils.request(CommonResponse.class, RequestMethod.POST, param.getMap());

        return responseBean;
    }

    public IntegralDetailBaseResponse getIntegralDetail(IntegralDetailParams param) {
        NetworkUtils networkUtils = new NetworkUtils("integralapi/api/integral/detail/list", context);
        IntegralDetailBaseResponse responseBean = networkUtils.request(IntegralDetailBaseResponse.class, RequestMethod.POST, param.getMap());

        return responseBean;
    }

    public PersonalIntegralResponse getPersonalIntegral(PersonalIntegralParams param) {
        NetworkUtils networkUtils = new NetworkUtils("integralapi/api/integral/user/query", context);
        PersonalIntegralResponse responseBean = networkUtils.request(PersonalIntegralResponse.class, RequestMethod.POST, param.getMap());

        return responseBean;
    }

    public IntegralRuleResponse getIntegralRule(IntegralRuleParams param) {
        NetworkUtils networkUtils = new NetworkUtils("integralapi/api/integral/rule/display", context);
        IntegralRuleResponse responseBean = networkUtils.request(IntegralRuleResponse.class, RequestMethod.POST, param.getMap());

        return responseBean;
    }

    // 上报启动接口
    public CommonResponse reportOpenApp(OpenAppParams param) {
        // Unlike the subscribe and integral calls, launch reporting sends its params with GET.
        NetworkUtils networkUtils = new NetworkUtils("operationapi/api/operation/statistics/openApp", context);
        CommonResponse responseBean = networkUtils.request(CommonResponse.class, RequestMethod.GET, param.getMap());

        return responseBean;
    }
}
