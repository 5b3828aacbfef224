/*
 * Wraps the message-board endpoints of a remote API as blocking calls, one method per endpoint,
 * each returning the parsed response bean. Every method builds a fresh NetworkUtils for a fixed
 * absolute address with the inherited context, hands it the params object's map, and returns
 * whatever the request produces without checking it. No state is kept between calls, so the
 * methods can be called in any order, and callers inspect the returned bean for success. The HTTP
 * verb differs per endpoint: mostly GET for lookups, POST for domain, search, edit, add and
 * delete, and a file post for the image upload.
 */
package com.solmelio.gansu.dao.network;

import android.content.Context;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.network.dao.BaseDao;
import com.solmelio.gansu.common.network.http.NetworkClient;
import com.solmelio.gansu.common.network.http.NetworkUtils;
import com.solmelio.gansu.common.network.http.request.RequestMethod;
import com.solmelio.gansu.common.network.http.request.RequestParam;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradEditParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradListParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradSerchParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradUpLoadParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.GovDetailParams;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoardDomainResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoardTypeResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradDeptResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradLeaderResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradListResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradSerchResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradStatisticsResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradUpLoadResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.GovDetailResponse;

/**
 * Uses the context inherited from BaseDao in every method; the client is only passed up to the
 * superclass constructor and is not used directly here.
 */
public class BoardDao extends BaseDao {
    public BoardDao(Context context, NetworkClient client) {
        super(context, client);
    }

    /**
     * Sends one image as a file post: the file travels as a separate RequestParam named "file",
     * while the params map goes along as ordinary fields through requestWithParams.
     */
    public BoradUpLoadResponse uploadBoardImage(BoradUpLoadParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/app/image/upload", context);
        RequestParam fileParam = networkUtils.createParam("file", requestParam.getFile());
        // POSTFILE is used rather than POST because the request carries a file part in addition to
        // the map.
        BoradUpLoadResponse responseBean = networkUtils.requestWithParams(BoradUpLoadResponse.class, RequestMethod.POSTFILE, requestParam.getMap(),fileParam);
        return responseBean;
    }

    /**
     * Shares GovDetailParams with deleteBoard, but here the id stays inside the map sent with GET
     * instead of being appended to the address.
     */
    public GovDetailResponse getBoardDetail(GovDetailParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/getAppMessageBoradContent", context);
        GovDetailResponse responseBean = networkUtils.request(GovDetailResponse.class, RequestMethod.GET, requestParam.getMap());
        return responseBean;
    }

    /**
     * Unlike the other lookups in this class, the domain list is fetched with POST; CommonParams
     * supplies the map.
     */
    public BoardDomainResponse getBoardDomain(CommonParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/getAppMessageBoradDomain", context);
        BoardDomainResponse responseBean = networkUtils.request(BoardDomainResponse.class, RequestMethod.POST, requestParam.getMap());
        return responseBean;
    }

    /**
     * The leader, statistics, department and type lookups all follow the same shape: CommonParams
     * map, GET, and the bean returned unchecked.
     */
    public BoradLeaderResponse getBoardLeaders(CommonParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/getAppMessageBoradLeaderList", context);
        BoradLeaderResponse responseBean = networkUtils.request(BoradLeaderResponse.class, RequestMethod.GET, requestParam.getMap());
        return responseBean;
    }

    /**
     * No success check happens at this layer; a failed call still returns whatever bean
     * NetworkUtils produced.
     */
    public BoradStatisticsResponse getBoardStatistics(CommonParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/appMessageBoradStatistics", context);
        BoradStatisticsResponse responseBean = networkUtils.request(BoradStatisticsResponse.class, RequestMethod.GET, requestParam.getMap());
        return responseBean;
    }

    public BoradDeptResponse getBoardDepts(CommonParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/getAppMessageBoradDeptList", context);
        BoradDeptResponse responseBean = networkUtils.request(BoradDeptResponse.class, RequestMethod.GET, requestParam.getMap());
        return responseBean;
    }

    public BoardTypeResponse getBoardTypes(CommonParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/getAppMessageBoardType", context);
        BoardTypeResponse responseBean = networkUtils.request(BoardTypeResponse.class, RequestMethod.GET, requestParam.getMap());
        return responseBean;
    }

    /**
     * editBoard and addBoard take the same BoradEditParams and send it the same way with POST;
     * they differ only in the endpoint address.
     */
    public CommonResponse editBoard(BoradEditParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/editAppMessageBorad", context);
        CommonResponse responseBean = networkUtils.request(CommonResponse.class, RequestMethod.POST, requestParam.getMap());
        return responseBean;
    }

    /**
     * The list is read with GET from BoradListParams, while searchBoard below posts
     * BoradSerchParams to a separate search endpoint.
     */
    public BoradListResponse getBoardList(BoradListParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/getAppMessageBoradList", context);
        BoradListResponse responseBean = networkUtils.request(BoradListResponse.class, RequestMethod.GET, requestParam.getMap());
        return responseBean;
    }

    /**
     * Search uses POST, unlike the plain list lookup, so the verb has to stay with this address if
     * either changes.
     */
    public BoradSerchResponse searchBoard(BoradSerchParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/getAppMessageBoradSearchList", context);
        BoradSerchResponse responseBean = networkUtils.request(BoradSerchResponse.class, RequestMethod.POST, requestParam.getMap());
        return responseBean;
    }

    /**
     * Builds the same kind of request as editBoard, so a change to the shared params type affects
     * both calls.
     */
    public CommonResponse addBoard(BoradEditParams requestParam) {
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/addAppMessageBorad", context);
        CommonResponse responseBean = networkUtils.request(CommonResponse.class, RequestMethod.POST, requestParam.getMap());
        return responseBean;
    }

    public CommonResponse deleteBoard(GovDetailParams requestParam) {
        // The id is the last path segment, e.g. id 42 gives ".../deleteAppMessageBorad/42". The
        // params map is still posted as the body.
        NetworkUtils networkUtils = new NetworkUtils("https://county-portal.example/govapi/api/deleteAppMessageBorad/"+requestParam.getId(), context);
        CommonResponse responseBean = networkUtils.request(CommonResponse.class, RequestMethod.POST, requestParam.getMap());
        return responseBean;
    }

}
