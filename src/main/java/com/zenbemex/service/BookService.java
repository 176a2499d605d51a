/*
 * Provides client calls for the app's backend: each method builds a URL under basicURL and sends
 * it through HttpRestClient, either as a GET with a query string or as a POST with a form map. It
 * then returns the raw response text or turns it into entity objects with Gson. Some list
 * endpoints answer with a bare JSON array. The area, menu, city and searched-hospital endpoints
 * wrap the array in an object's "data" field, which is pulled out with JsonParser before decoding.
 * The fields strResult, listType and rawParams are shared by every method and overwritten on each
 * call, so they only ever hold the most recent call's data.
 */
package com.zenbemex.service;

import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenbemex.entity.Advertisement;
import com.zenbemex.entity.Animal;
import com.zenbemex.entity.Area;
import com.zenbemex.entity.BookTime;
import com.zenbemex.entity.CashBack;
import com.zenbemex.entity.CollarData;
import com.zenbemex.entity.Comment;
import com.zenbemex.entity.Coupon;
import com.zenbemex.entity.Doctor;
import com.zenbemex.entity.Hospital;
import com.zenbemex.entity.Item;
import com.zenbemex.entity.Menu;
import com.zenbemex.entity.Reservation;
import com.zenbemex.entity.Software;
import com.zenbemex.entity.UploadFile;
import com.zenbemex.entity.User;
import com.zenbemex.rest.HttpRestClient;

import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every public method blocks on a network round trip and declares throws Exception, so transport,
 * parsing and index errors reach the caller unchanged.
 */
public class BookService {

    //链接远程服务器
    public static String basicURL = HttpRestClient.basicURL;

    /**
     * Response body of the latest request; each method overwrites it before parsing or returning
     * it.
     */
    private String strResult;
    private Gson gson = new Gson();
    /**
     * Generic target type for the latest list or map decode, replaced in each method before
     * gson.fromJson reads it.
     */
    private Type listType;
    /**
     * Form fields for POST calls; each POST method clears it first so keys from an earlier call
     * are not sent again.
     */
    private Map<String, String> rawParams = new HashMap<String, String>();
    private String TAG = "BookService";

    /**
     * GETs the advertisement list and decodes the body, a bare JSON array, into a LinkedList of
     * Advertisement.
     */
    public List<Advertisement> getAds() throws Exception {
        String action = basicURL + "/pet/advertisement/adList.app";
        strResult = HttpRestClient.getRequest(action);
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds Advertisement objects instead of generic maps.
        listType = new TypeToken<LinkedList<Advertisement>>() {
        }.getType();
        return gson.fromJson(strResult, listType);
    }

    /**
     * GETs the mixed feed and returns its entries in response order, each wrapped as a key/value
     * pair whose key tells the caller which entity type the value holds.
     */
    public List<Map.Entry<String, Object>> getAdsAndHospital() throws Exception {
        String action = basicURL + "/pet/advertisement/adListNew.app";
        strResult = HttpRestClient.getRequest(action);
        JsonParser parser = new JsonParser();
        // The body must be a top-level JSON array; Gson's getAsJsonArray throws
        // IllegalStateException for any other JSON shape.
        JsonArray listArray = parser.parse(strResult).getAsJsonArray();
        Log.d(TAG, "getAdsAndHospital  strResult" + strResult);
        Log.d(TAG, "getAdsAndHospital() called with listArray" + listArray.toString());

        List<Map.Entry<String, Object>> mResult = new ArrayList<>();
        Iterator iterator = listArray.iterator();
        while (iterator.hasNext()) {
            // Each array element must be a JSON object, and it must carry a "type" member, because
            // the branch below reads it without a null check.
            JsonObject element = ((JsonElement) iterator.next()).getAsJsonObject();
            Log.d(TAG, "getAdsAndHospital() called with " + element.toString());
            // type "2" entries are hospitals, all others are advertisements
            if (element.get("type").getAsString().equals("2")) {
                strResult = HttpRestClient.getRequest(action);

                // Decodes straight from the parsed element, so the object is not turned back into
                // text first.
                Hospital hospital = gson.fromJson(element, Hospital.class);

                // Key "hospital" marks a Hospital value; the else branch uses "advertisement", and
                // callers cast the Object by checking that key.
                Map.Entry<String, Object> hospitalEntry = new AbstractMap.SimpleEntry<>("hospital", hospital);
                mResult.add(hospitalEntry);

            } else {
                Advertisement ad =
                        gson.fromJson(element, Advertisement.class);
                Map.Entry<String, Object> adEntry = new AbstractMap.SimpleEntry<>("advertisement", ad);
                mResult.add(adEntry);
            }
        }

        return mResult;
    }

    //获取附近医院列表
    public List<Hospital> getHospitalList(String type, int start,double longitude, double latitude,String sort,String area) throws Exception {
        // GETs one page of nearby hospitals filtered by type, sort and area. The query values are
        // appended as given, so a null sort or area becomes the literal text null.
        String action = basicURL + "/pet/hospital/hpList.app?";
        action += "type=" + type;
        action += "&start=" + start;
        // Doubles are formatted by string concatenation, so a longitude of 116.4 is sent as 116.4
        // and 120.0 is sent as 120.0.
        action += "&longitude=" + longitude;
        action += "&latitude=" + latitude;
        action +="&sort="+sort;
        action+="&area="+area;
        Log.i("Book service","getHospitalList action" + action);
        // The response is a bare JSON array of hospitals; unlike the search methods further down,
        // there is no "data" wrapper to unwrap.
        strResult = HttpRestClient.getRequest(action);
        listType = new TypeToken<LinkedList<Hospital>>() {
        }.getType();
        return gson.fromJson(strResult, listType);
    }

    //获取医院详细信息
    public Hospital getHospital(String id,String userid) throws Exception {

        // Fetches one hospital by hpid and also passes userid, so the server can answer per user;
        // the body is decoded into a single Hospital object.
        String action = basicURL + "/pet/hospital/getHp.app?hpid=";
        action += id;

        strResult = HttpRestClient.getRequest(action + "&userid=" + userid);


        return gson.fromJson(strResult, Hospital.class);
    }

    //获取医师列表
    public List<Doctor> getDoctorList(String id, int start) throws Exception {
        // Pages through a hospital's doctors, with start passed through as the page offset the
        // server expects.
        String action = basicURL + "/pet/doctor/dtlist.app?hpid=";
        action += id;
        strResult = HttpRestClient.getRequest(action + "&start=" + start);

        listType = new TypeToken<LinkedList<Doctor>>() {
        }.getType();


        return gson.fromJson(strResult, listType);
    }

    //评论列表
    public List<Comment> getCommentList(String id, int start) throws Exception {
        // Pages through a hospital's comments using the same hpid and start query pattern as the
        // doctor list.
        String action = basicURL + "/pet/comment/cmlist.app?hpid=";
        action += id;
        strResult = HttpRestClient.getRequest(action + "&start=" + start);

        listType = new TypeToken<LinkedList<Comment>>() {
        }.getType();

        return gson.fromJson(strResult, listType);
    }

    //保存预约信息
    public String saveBook(String hpid, String userid, String username, String time, int species,
                           String breed, int pet_sex, String birthday, int type, String illness_desc,
                           String remark, String vaccine_rs, String deworm_rs, String bath_rs,
                           String name, String phone, int sex, double price, String pic1, String pic2,
                           String pic3, String cbprice, String weight, String couponId,
                           float proprice,String alipayid)
            throws Exception {
        // POSTs a reservation as form fields and returns the server's raw reply; the caller must
        // interpret success or failure from that text.
        String action = basicURL + "/pet/reservation/saveAli3.app";
        // Clearing first matters because the map is shared: without it, keys left over from a
        // register, login or comment call would be posted with the booking.
        rawParams.clear();
        rawParams.put("hpid", hpid);
        rawParams.put("userid", userid);
        rawParams.put("username", username);
        rawParams.put("time", time);
        // Numeric arguments become decimal strings, because the form map only holds String values.
        rawParams.put("species", Integer.toString(species));
        rawParams.put("breed", breed);
        rawParams.put("pet_sex", Integer.toString(pet_sex));
        rawParams.put("birthday", birthday);
        rawParams.put("type", Integer.toString(type));
        rawParams.put("illness_desc", illness_desc);
        rawParams.put("remark", remark);
        rawParams.put("vaccine_rs", vaccine_rs);
        rawParams.put("deworm_rs", deworm_rs);
        rawParams.put("bath_rs", bath_rs);
        rawParams.put("name", name);
        rawParams.put("phone", phone);
        rawParams.put("sex", Integer.toString(sex));
        // Double.toString keeps a decimal point, so a price of 80 is sent as 80.0; proprice below
        // uses Float.toString the same way.
        rawParams.put("price", Double.toString(price));
        rawParams.put("pic1", pic1);
        rawParams.put("pic2", pic2);
        rawParams.put("pic3", pic3);
        rawParams.put("cbprice", cbprice);
        rawParams.put("weight", weight);
        if (couponId != null) {
            rawParams.put("vcid", couponId);
        } else {
            rawParams.put("vcid", couponId);
            Log.d(TAG, "saveBook couponId == null");
        }
        rawParams.put("proprice", Float.toString(proprice));
        //alipayid
        if (alipayid!=null){
            rawParams.put("alipayid",alipayid);
        }
        Log.d(TAG, "saveBook() called with " + "hpid = [" + hpid + "], userid = [" + userid + "], username = [" + username + "], time = [" + time + "], species = [" + species + "], breed = [" + breed + "], pet_sex = [" + pet_sex + "], birthday = [" + birthday + "], type = [" + type + "], illness_desc = [" + illness_desc + "], remark = [" + remark + "], vaccine_rs = [" + vaccine_rs + "], deworm_rs = [" + deworm_rs + "], bath_rs = [" + bath_rs + "], name = [" + name + "], phone = [" + phone + "], sex = [" + sex + "], price = [" + price + "], pic1 = [" + pic1 + "], pic2 = [" + pic2 + "], pic3 = [" + pic3 + "], cbprice = [" + cbprice + "], weight = [" + weight + "], couponId = [" + couponId + "], proprice = [" + proprice + "], alipayid = [" + alipayid + "]");
        strResult = HttpRestClient.postRequest(action, rawParams);

        return strResult;

    }


    //获取医院区
    public Map<String, Integer> getAreaNumber() throws Exception {

        // GETs hospital counts per area as a JSON object whose values are integers, and decodes it
        // into a String to Integer map.
        String action = basicURL + "/pet/hospital/hpArea.app";

        strResult = HttpRestClient.getRequest(action);
        // A Map TypeToken tells Gson to read the values as Integer rather than its default Double
        // for numbers.
        listType = new TypeToken<Map<String, Integer>>() {
        }.getType();

        return gson.fromJson(strResult, listType);
    }

    public List<Hospital> searchHospital(String keyword, double longitude, double latitude) throws Exception {
        // Keyword search near a position; the keyword is concatenated as given, so any escaping it
        // needs must already be applied by the caller.
        String action = basicURL + "/pet/hospital/searchHp.app?";
        action += "keyword=" + keyword;
        action += "&longitude=" + longitude;
        action += "&latitude=" + latitude;
        Log.i("BookService", "searchHospital " + action);
        strResult = HttpRestClient.getRequest(action);
        Log.i("BookService", "strResult " + strResult);
        listType = new TypeToken<LinkedList<Hospital>>() {
        }.getType();


        return gson.fromJson(strResult, listType);
    }

    //获取医院相册
    public List<UploadFile> getHospitalImg(String hpid) throws Exception {

        // Fetches a hospital's photo album as a JSON array of UploadFile records.
        String action = basicURL + "/pet/hospital/getHpPic.app?";

        strResult = HttpRestClient.getRequest(action + "hpid=" + hpid);

        listType = new TypeToken<LinkedList<UploadFile>>() {
        }.getType();

        return gson.fromJson(strResult, listType);
    }

    //获取可约时间
    public BookTime getBookTime(String hpid) throws Exception {

        // Fetches the bookable time slots for a hospital as one BookTime object; the raw body is
        // logged before decoding.
        String action = basicURL + "/pet/hospital/getTime.app?";

        strResult = HttpRestClient.getRequest(action + "hpid=" + hpid);

        Log.i("qqq", "time res = " + strResult);
        return gson.fromJson(strResult, BookTime.class);
    }

    //获取医师信息
    public Hospital getHospitalDoc(String id) throws Exception {
        // Decodes the doctor response into a Hospital object, so the doctor data is only usable
        // through whatever fields Hospital maps.
        String action = basicURL + "/pet/hospital/getDoc.app?hpid=";
        strResult = HttpRestClient.getRequest(action + id);


        return gson.fromJson(strResult, Hospital.class);
    }

    //获取项目列表
    public List<Item> getHospitalItem(String hpid, String type, String species,
                                      String itname) throws Exception {

        // Lists a hospital's items filtered by type, species and item name; all four values are
        // appended to the query exactly as passed.
        String action = basicURL + "/pet/item/getItems.app?";
        action += "hpid=" + hpid;
        action += "&type=" + type;
        action += "&species=" + species;
        strResult = HttpRestClient.getRequest(action + "&itname=" + itname);

        listType = new TypeToken<LinkedList<Item>>() {
        }.getType();
        return gson.fromJson(strResult, listType);
    }

    //获取洗澡项目名称
    public List<String> getBathItemName(String hpid, String type,
                                        String species) throws Exception {

        // Returns only item names, decoded from a JSON array of strings, for the given hospital,
        // type and species.
        String action = basicURL + "/pet/item/getItemNames.app?";
        action += "hpid=" + hpid;
        action += "&type=" + type;

        strResult = HttpRestClient.getRequest(action + "&species=" + species);

        listType = new TypeToken<LinkedList<String>>() {
        }.getType();


        return gson.fromJson(strResult, listType);
    }

    //获取预约信息
    public Reservation getReservation(String id) throws Exception {

        // Fetches a single reservation by its rsid.
        String action = basicURL + "/pet/reservation/getRs.app?rsid=";

        strResult = HttpRestClient.getRequest(action + id);


        return gson.fromJson(strResult, Reservation.class);
    }

    //获取now-cash
    public String getReturnCash(String id) throws Exception {

        // Returns the cashback sum by cutting text rather than parsing JSON: it takes the piece
        // after the first colon and drops its last character. For a body like {"sum":25} this
        // gives 25}, then 25. A body with no colon throws ArrayIndexOutOfBoundsException.
        String action = basicURL + "/pet/user/getCbSum.app?userid=";

        strResult = HttpRestClient.getRequest(action + id);

        // value after the colon, without the trailing closing character
        return strResult.split(":")[1].substring(0, strResult.split(":")[1].length() - 1);
    }

    //获取ads
    public Advertisement getAd(String id) throws Exception {

        // Fetches a single advertisement by its adid.
        String action = basicURL + "/pet/advertisement/adView.app?adid=";

        strResult = HttpRestClient.getRequest(action + id);


        return gson.fromJson(strResult, Advertisement.class);
    }

    //获取主要动物信息
    public List<Animal> getAnimal(String species) throws Exception {
        // Lists the animals for one species code as a JSON array.
        String action = basicURL + "/pet/animal/amlist.app?species=";
        strResult = HttpRestClient.getRequest(action + species);

        listType = new TypeToken<LinkedList<Animal>>() {
        }.getType();

        return gson.fromJson(strResult, listType);
    }

    //获取版本信息
    public Software getSoftware() throws Exception {

        // Fetches the software version record used for update checks.
        String action = basicURL + "/pet/software/getSw.app";

        strResult = HttpRestClient.getRequest(action);


        return gson.fromJson(strResult, Software.class);
    }

    //获取验证码
    public String getAuthCode(String phone, String type) throws Exception {
        Log.d(TAG, "getAuthCode() called with " + "phone = [" + phone + "], type = [" + type + "]");
        // Requests a verification code for a phone number; type is passed through to the server,
        // and the reply text is returned unparsed.
        String action = basicURL + "/pet/user/getCode.app?phone=";
        action += phone;

        strResult = HttpRestClient.getRequest(action + "&type=" + type);
        Log.d(TAG, "getAuthCode() called with " + "phone = [" + phone + "], type = [" + type + "]" + "strResult" + strResult);
        return strResult;
    }

    //提交注册
    public String saveRegister(String phone, String code,
                               String password) throws Exception {
        // POSTs phone, verification code and password to register, and returns the raw reply.
        String action = basicURL + "/pet/user/register.app";
        rawParams.clear();
        rawParams.put("phone", phone);
        rawParams.put("code", code);
        rawParams.put("password", password);
        strResult = HttpRestClient.postRequest(action, rawParams);



        return strResult;
    }

    //登陆
    public String saveLogin(String phone, String password) throws Exception {
        // POSTs phone and password to log in; only the phone and the reply are logged.
        String action = basicURL + "/pet/user/login.app";
        rawParams.clear();
        rawParams.put("phone", phone);
        rawParams.put("password", password);
        strResult = HttpRestClient.postRequest(action, rawParams);


        Log.d(TAG, "saveLogin() called with " + "phone = [" + phone + "]\n" +
                "strResult" + strResult);
        return strResult;
    }

    public String saveLoginSmS(String phone, String code) throws Exception {
        // SMS-code login is a GET, so phone and code travel in the query string rather than as
        // form fields.
        String action = basicURL + "/pet/user/messageregister.app?phone=";
        action += phone;

        action += "&code=" + code;

        strResult = HttpRestClient.getRequest(action);


        Log.d(TAG, "saveLoginSmS() called with " + "phone = [" + phone + "]\n" +
                strResult);

        return strResult;
    }

    //取消预约
    public String saveCancelBook(String rsid, String cancel) throws Exception {
        // Cancels a reservation; the cancel argument is passed through as its own query value.
        String action = basicURL + "/pet/reservation/cancleRs.app?rsid=";
        action += rsid;
        strResult = HttpRestClient.getRequest(action + "&cancel=" + cancel);

        return strResult;
    }

    //重置密码
    public String saveChangePassword(String phone, String code,
                                     String password) throws Exception {
        // Resets a password using a verification code, with the same three form fields as
        // registration sent to a different endpoint.
        String action = basicURL + "/pet/user/updatePasswd.app";
        rawParams.clear();
        rawParams.put("phone", phone);
        rawParams.put("code", code);
        rawParams.put("password", password);
        strResult = HttpRestClient.postRequest(action, rawParams);

        return strResult;
    }

    //changePassword
    public String changePassword(String phone, String oldPassword, String newPassword) throws Exception {
        Log.d(TAG, "changePassword() called with " + "phone = [" + phone + "]");
        // POSTs the phone and the new password to the set-password endpoint and returns the raw
        // reply.
        String action = basicURL + "/pet/user/setPasswd.app";
        rawParams.clear();
        rawParams.put("phone", phone);
        rawParams.put("password", newPassword);
        strResult = HttpRestClient.postRequest(action, rawParams);

        return strResult;
    }

    //提交意见
    public String saveSuggestion(String userid, String content) throws Exception {
        // Sends feedback as a GET, so the content is part of the URL and is appended exactly as
        // given.
        String action = basicURL + "/pet/software/fbSw.app?userid=";
        action += userid;
        strResult = HttpRestClient.getRequest(action + "&content=" + content);

        return strResult;
    }

    //getBfHospitalList
    public List<Hospital> getBfHospitalList(double longitude, double latitude, String start, String cityName, String provinceName) throws Exception {
        List<Hospital> list;
        // Lists hospitals by position, province and city, paged by start, which is already a
        // String here.
        String action = basicURL + "/pet/search/getBfHpList.app?";
        action += "longitude=" + longitude;
        action += "&latitude=" + latitude;
        action += "&province=" + provinceName;
        action += "&city=" + cityName;
        action += "&start=" + start;
        Log.i(TAG, "action:" + action);
        strResult = HttpRestClient.getRequest(action);

        listType = new TypeToken<LinkedList<Hospital>>() {
        }.getType();


        return gson.fromJson(strResult, listType);
    }

    //get cash list
    public List<CashBack> getCashList(String userid) throws Exception {
        List<CashBack> list;
        // Lists a user's cashback records as a JSON array of CashBack.
        String action = basicURL + "/pet/user/cbList.app?userid=";
        action += userid;

        strResult = HttpRestClient.getRequest(action);
        Log.d(TAG, "getCashList() called with " + "userid = [" + userid + "]" + "\n" + action + "\n" + strResult);
        listType =
                new TypeToken<LinkedList<CashBack>>() {
                }.getType();


        return gson.fromJson(strResult, listType);
    }

    //get my book list
    public List<Reservation> getMyBookList(String userid, String start) throws Exception {
        List<Reservation> list;
        // Pages through all of a user's reservations.
        String action = basicURL + "/pet/reservation/rsList.app?userid=";
        action += userid;

        strResult = HttpRestClient.getRequest(action + "&start=" + start);

        listType =
                new TypeToken<LinkedList<Reservation>>() {
                }.getType();


        return gson.fromJson(strResult, listType);
    }

    //get my book wait list
    public List<Reservation> getMyBookWaitList(String userid, String start) throws Exception {
        String action = basicURL + "/pet/reservation/rsList.app?userid=";
        action += userid;

        action += "&start=" + start;
        // Uses the same endpoint as getMyBookList, and adding state=2 narrows the result to
        // reservations in that state.
        strResult = HttpRestClient.getRequest(action + "&state=2");

        listType =
                new TypeToken<LinkedList<Reservation>>() {
                }.getType();


        return gson.fromJson(strResult, listType);
    }

    //get recent visits
    public List<Hospital> getRecentHospitalList(double longitude, double latitude, String userid) throws Exception {
        // Lists the hospitals a user visited recently, sending the current position along with the
        // userid.
        String action = basicURL + "/pet/hospital/getReVisit.app?";

        action += "longitude=" + longitude;
        action += "&latitude=" + latitude;

        strResult = HttpRestClient.getRequest(action + "&userid=" + userid);

        listType = new TypeToken<LinkedList<Hospital>>() {
        }.getType();


        return gson.fromJson(strResult, listType);
    }

    public String saveComment(String rsid, String hpid, String userid, String content,
                              String score, String time_score, String skill_score,
                              String service_score, String pic1, String pic2, String pic3)
            throws Exception {
        // POSTs a review of a reservation: the overall score, three sub-scores and up to three
        // picture values, all as strings the caller has already formatted.
        String action = basicURL + "/pet/comment/save.app";
        rawParams.clear();
        rawParams.put("rsid", rsid);
        rawParams.put("hpid", hpid);
        rawParams.put("userid", userid);
        rawParams.put("content", content);
        rawParams.put("score", score);
        rawParams.put("time_score", time_score);
        rawParams.put("skill_score", skill_score);
        rawParams.put("service_score", service_score);
        rawParams.put("pic1", pic1);
        rawParams.put("pic2", pic2);
        rawParams.put("pic3", pic3);
        strResult = HttpRestClient.postRequest(action, rawParams);

        return strResult;
    }

    public String deleteBook(String rsid) throws Exception {
        // Deletes a reservation by rsid and returns the raw reply.
        String action = basicURL + "/pet/reservation/delRs.app?rsid=";

        strResult = HttpRestClient.getRequest(action + (rsid));

        return strResult;
    }

    public User getUser(String userid) throws Exception {

        // The getPet endpoint's reply is decoded into a User object, so pet details arrive through
        // User's fields.
        String action = basicURL + "/pet/user/getPet.app?userid=";

        strResult = HttpRestClient.getRequest(action + userid);
        Log.i(TAG, "getUser strResult " + strResult);

        return gson.fromJson(strResult, User.class);
    }

    public String saveUser(String userid, String username, String mainpic,
                           String species, String breed, String sex,
                           String birthday) throws Exception {
        // POSTs the profile fields to update the user; sex and birthday go in as strings exactly
        // as the caller formats them.
        String action = basicURL + "/pet/user/update.app";

        rawParams.clear();
        rawParams.put("userid", userid);
        rawParams.put("username", username);
        rawParams.put("mainpic", mainpic);
        rawParams.put("species", species);
        rawParams.put("breed", breed);
        rawParams.put("sex", sex);
        Log.i(TAG, "saveUser sex" + sex);
        rawParams.put("birthday", birthday);

        strResult = HttpRestClient.postRequest(action, rawParams);
        Log.i(TAG, "saveUser strResult " + strResult);

        return strResult;
    }

    //binding device
    public String saveBinding(String userid, String collarsid) throws Exception {
        // Binds a collar to a user through a GET with userid and collarsid.
        String action = basicURL + "/pet/user/boundCl.app?userid=";

        action += userid;

        strResult = HttpRestClient.getRequest(action + "&collarsid=" + collarsid);

        return strResult;
    }

    //unbinding device
    public String saveUnbinding(String userid, String collarsid) throws Exception {
        // Unbinds a collar from a user, mirroring saveBinding on a different endpoint.
        String action = basicURL + "/pet/user/unboundCl.app?userid=";


        action += userid;

        strResult = HttpRestClient.getRequest(action + "&collarsid=" + collarsid);

        return strResult;
    }

    //get device loacte
    public String getCollarLocate(String collarsid) throws Exception {
        // Returns the collar location reply as raw text, leaving the caller to parse it.
        String action = basicURL + "/pet/collars/getLocation.app?collarsid=";

        strResult = HttpRestClient.getRequest(action + collarsid);

        return strResult;
    }

    //get device data
    public CollarData getCollarData(String collarsid, String date) throws Exception {
        // Fetches the collar readings for one date and decodes them into CollarData.
        String action = basicURL + "/pet/collars/getInfo.app?collarsid=";

        action += collarsid;

        strResult = HttpRestClient.getRequest(action + "&date=" + date);

        return gson.fromJson(strResult, CollarData.class);
    }

    //get device power
    public String getPower(String collarsid) throws Exception {
        // Returns the collar's battery reply as raw text.
        String action = basicURL + "/pet/collars/getPower.app?collarsid=";

        strResult = HttpRestClient.getRequest(action + collarsid);


        return strResult;
    }

    //logout
    public String logout(String userid) throws Exception {
        // Logs the user out on the server and returns its reply text.
        String action = basicURL + "/pet/user/logout.app?userid=";


        strResult = HttpRestClient.getRequest(action + userid);

        return strResult;
    }


    //get clphone
    public String getClPhone(String collarsid) throws Exception {
        // Fetches the phone value tied to a collar as raw text; the full URL is logged before the
        // request is sent.
        String action = basicURL + "/pet/collars/getClPhone.app?collarsid=";

        action += collarsid;
        Log.d(TAG, "getClPhone() called with " + "collarsid = [" + collarsid + "]" + "\n" + action);
        strResult = HttpRestClient.getRequest(action);

        return strResult;
    }

    //stop search
    public String stopSearch(String collarsid) throws Exception {
        // Stops an active collar search and returns the reply text.
        String action = basicURL + "/pet/collars/stopSearch.app?collarsid=";
        strResult = HttpRestClient.getRequest(action + collarsid);

        return strResult;
    }

    //checkClid
    public String checkClid(String userid) throws Exception {
        // Checks the collar id for a user and returns the raw reply.
        String action = basicURL + "/pet/collars/checkClid.app?userid=";
        strResult = HttpRestClient.getRequest(action + userid);

        return strResult;
    }


    //add coupon
    public String addCoupon(String userid, String vcid) throws Exception {
        // Binds a voucher to a user; vcid is appended straight after the &vcid= prefix built on
        // the lines above.
        String action = basicURL + "/pet/user/boundVoucher.app?userid=";
        action += userid;
        action += "&vcid=";
        strResult = HttpRestClient.getRequest(action + vcid);
        Log.d(TAG, "addCoupon() called with " + "userid = [" + userid + "], vcid = [" + vcid + "]" + ", result= [" + strResult + "]");
        return strResult;
    }

    //coupon list
    public List<Coupon> getCouponList(String userid, String start) throws Exception {
        // Pages through all of a user's coupons.
        String action = basicURL + "/pet/user/voucherSplitList.app?userid=";

        action += userid;

        action += "&start=";
        action += start;
        strResult = HttpRestClient.getRequest(action);
        Log.d(TAG, "getCouponList() called with " + "userid = [" + userid + "], start = [" + start + "]" + "\n" + strResult + "\n" + action);

        listType =
                new TypeToken<LinkedList<Coupon>>() {
                }.getType();

        // The TypeToken names LinkedList, so Gson builds a LinkedList and the assignment needs no
        // cast.
        LinkedList<Coupon> coupons = gson.fromJson(strResult, listType);

        Log.d(TAG, "getCouponList size" + coupons.size());
        return coupons;
    }

    //getAreaList by cityname
    public List<Area> getAreaList(String cityName, String provinceName) throws Exception {
        List<Area> list;
        // Lists the areas of a city. The reply is an object whose "data" array holds the Area
        // records, so it is parsed as a tree first.
        String action = basicURL + "/pet/area/getAreaByCity.app?cityname=";
        action += cityName;
        strResult = HttpRestClient.getRequest(action);


        JsonElement jsonElement = new JsonParser().parse(strResult);

        // getAsJsonObject throws IllegalStateException when the body is not a JSON object, for
        // example a bare array.
        JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("data");


        Log.d(TAG, "getAreaList() called with " + "cityName= [" + cityName + "], provinceName = [not used]" + "\n" + strResult + "\n" + action);

        listType = new TypeToken<LinkedList<Area>>() {
        }.getType();

        list =
                gson.fromJson(jsonArray, listType);
        Log.d(TAG, "getAreaList size" + list.size());


        return list;
    }

    //get L1MenuNumList
    public List<Menu> getMenuList(Area city) throws Exception {
        List<Menu> list;

        String action = basicURL + "/pet/menu/getL1MenuNumList.app?cityname=";


        // city must be non-null, since both its city name and province name are read to build the
        // query.
        action += city.getCityname();
        action += "&provincename=" + city.getProvincename();

        strResult = HttpRestClient.getRequest(action);


        JsonElement jsonElement = new JsonParser().parse(strResult);

        // As with the area list, only the "data" array of the wrapper object is decoded into Menu
        // objects.
        JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("data");


        Log.d(TAG, "getMenuList() called with " + strResult + "\n" + action);

        listType = new TypeToken<LinkedList<Menu>>() {
        }.getType();

        list =
                gson.fromJson(jsonArray, listType);
        Log.d(TAG, "getAreaList size" + list.size());


        return list;
    }

    public String getIconList() throws Exception {
        // Returns the button list body unparsed, leaving its format to the caller.
        String action = basicURL + "/pet/buttonapp/buttonList.app";
        strResult = HttpRestClient.getRequest(action);
        return strResult;
    }


    //search hospital list by area, menu and sort order
    public List<Hospital> getSearchedHospitalList(String city, Menu menu, Area area,
                                                  String sortType, LatLonPoint position,
                                                  int pageNumber, boolean isAscendant) throws Exception {

        // Builds a filtered, sorted, paged hospital search, with the result list held in the
        // reply's "data" array.
        String action = basicURL + "/pet/search/searchHpList.app?";
        // A non-null area wins over the city argument: its own city name and areaid are sent, and
        // city is ignored. With a null area only city is sent.
        if (area != null) {
            action += "city=" + area.getCityname() + "&areaid=" + area.getAreaid();
        } else {
            action += "city=" + city;
        }
        if (menu != null) {
            action += "&menuid=" + menu.getMenuid();
        } else {
            // With no menu chosen, menuid is sent as 0.
            action += "&menuid=" + 0;
        }
        // The boolean is concatenated as the text true or false.
        action += "&flag=" + isAscendant;
        // position is dereferenced with no null check, so a location is required for every search.
        action += "&longitude=" + position.getLongitude();
        action += "&latitude=" + position.getLatitude();
        action += "&sort=" + sortType;
        action += "&start=" + pageNumber;

        Log.d(TAG, "getSearchedHospitalList() called with " + "\n" + action);
        strResult = HttpRestClient.getRequest(action);
        JsonElement jsonElement = new JsonParser().parse(strResult);

        JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("data");


        Log.d(TAG, "getSearchedHospitalList() called with " + strResult + "\n" + action);

        listType = new TypeToken<LinkedList<Hospital>>() {
        }.getType();

        return gson.fromJson(jsonArray, listType);
    }

    //get all citylist
    public List<Area> getCityList() throws Exception {
        List<Area> list = new ArrayList<>();
        // Lists all cities as Area records taken from the "data" array of the reply object.
        String action = basicURL + "/pet/area/getAllCities.app";
        strResult = HttpRestClient.getRequest(action);


        JsonElement jsonElement = new JsonParser().parse(strResult);

        JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("data");


        Log.d(TAG, "getCityList() called with " + "cityName= [" + jsonArray.toString() + "], provinceName = [not used]" + "\n" + strResult + "\n" + action);

        listType = new TypeToken<LinkedList<Area>>() {
        }.getType();

        list =
                gson.fromJson(jsonArray, listType);
        Log.d(TAG, "getAreaList size" + list.size());


        return list;
    }

    //getAvailableCouponList
    public List<Coupon> getAvailableCouponList(String userid, String start, float price, int service) throws Exception {
        // Lists the coupons that can be used for a given price and service, paged by start.
        String action = basicURL + "/pet/user/vouUseSplitList.app?userid=";

        action += userid;

        action += "&start=";
        action += start;
        action += "&price=";
        // The float price is appended through Float.toString, so 99.5f is sent as 99.5.
        action += price;
        action += "&type=";
        // A compound += evaluates service + 1 as an int before appending, so a service of 2 is
        // sent as type=3 and not as the text 21.
        action += service + 1;
        strResult = HttpRestClient.getRequest(action);
        Log.d(TAG, "getCouponList() called with " + "userid = [" + userid + "], start = [" + start + "]" + "\n" + strResult + "\n" + action);

        listType =
                new TypeToken<LinkedList<Coupon>>() {
                }.getType();

        LinkedList<Coupon> coupons = gson.fromJson(strResult, listType);

        Log.d(TAG, "getCouponList size" + coupons.size());
        return coupons;
    }

}
