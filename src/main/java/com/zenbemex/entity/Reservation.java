/*
 * Holds one reservation record as a plain serializable bean. It carries the reservation, hospital
 * and user ids, pet details, contact details, price, state, timestamps and a photo list, plus a
 * second group of string fields beside the numeric codes. Each instance field has a getter and a
 * setter that read or replace it with no checks or conversion, so callers store whatever values
 * they choose. toString joins every field into one bracketed line and prints the photo array
 * element by element.
 */
package com.zenbemex.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 预约记录
 */
public class Reservation implements Serializable {

    /**
     * Changing this value makes Reservation objects serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String rsid; //预约id

    private String hpid;//医院id

    private String userid; //用户id

    private String username; //用户姓名

    /**
     * Stored as text. Nothing in this class parses or validates its format, so any string is
     * accepted, including null.
     */
    private String time; //预约时间



    /**
     * The numeric code has a separate text counterpart in species_name. The two are set
     * independently and nothing here keeps them consistent.
     */
    private int species; //宠物类别（大类）

    private String breed;    //宠物品种（小类）

    private int pet_sex; //宠物性别

    private String birthday; // 宠物生日

    /**
     * Paired with typename in the same way: setType leaves typename untouched.
     */
    private int type;//预约类型

    private String illness_desc;//病症描述

    private String remark;//备注信息

    private String vaccine_rs;//疫苗情况

    private String deworm_rs;//驱虫情况

    private String bath_rs;//洗澡情况

    private String name;// 联系人

    private String phone; // 联系电话

    private int sex; //用户性别

    /**
     * Held as a double, so amounts that are not exact binary fractions, such as 0.1, carry
     * rounding error when summed or compared.
     */
    private double price; //预约费用

    /**
     * setState does not update statename, so a caller that changes the state must set the text
     * field itself.
     */
    private int state ;// 预约状态

    private String cancle; //取消预约原因

    /**
     * Paired with isreadname, which setIsread does not touch.
     */
    private int isread; //是否已阅读

    /**
     * Defaults to 0 when never set. The unit is whatever value the caller supplies.
     */
    private long crtime; //创建时间

    /**
     * setPicList and getPicList pass the same array reference, so later changes to the array are
     * seen through this object. Defaults to null.
     */
    private String[] picList; //宠物照片列表

    private String weight; //宠物体重


    /**
     * These text fields are filled separately from the numeric codes and ids above. None of them
     * is derived inside this class.
     */
    private String typename;
    private String hpname;
    private String statename;
    private String isreadname ;
    private String pet_sex_name;
    private String species_name;
    private String hppic;


    public String getRsid() {
        return rsid;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
    }

    public String getHpid() {
        return hpid;
    }

    public void setHpid(String hpid) {
        this.hpid = hpid;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSpecies() {
        return species;
    }

    public void setSpecies(int species) {
        this.species = species;
    }


    public String getBreed() {
        return breed;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public int getPet_sex() {
        return pet_sex;
    }

    public void setPet_sex(int pet_sex) {
        this.pet_sex = pet_sex;
    }


    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIllness_desc() {
        return illness_desc;
    }

    public void setIllness_desc(String illness_desc) {
        this.illness_desc = illness_desc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVaccine_rs() {
        return vaccine_rs;
    }

    public void setVaccine_rs(String vaccine_rs) {
        this.vaccine_rs = vaccine_rs;
    }

    public String getDeworm_rs() {
        return deworm_rs;
    }

    public void setDeworm_rs(String deworm_rs) {
        this.deworm_rs = deworm_rs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String[] getPicList() {
        return picList;
    }

    public void setPicList(String[] picList) {
        this.picList = picList;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getHpname() {
        return hpname;
    }

    public void setHpname(String hpname) {
        this.hpname = hpname;
    }

    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    public String getIsreadname() {
        return isreadname;
    }

    public void setIsreadname(String isreadname) {
        this.isreadname = isreadname;
    }

    public String getCancle() {
        return cancle;
    }

    public void setCancle(String cancle) {
        this.cancle = cancle;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getCrtime() {
        return crtime;
    }

    public void setCrtime(long crtime) {
        this.crtime = crtime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPet_sex_name() {
        return pet_sex_name;
    }

    public void setPet_sex_name(String pet_sex_name) {
        this.pet_sex_name = pet_sex_name;
    }

    public String getSpecies_name() {
        return species_name;
    }

    public void setSpecies_name(String species_name) {
        this.species_name = species_name;
    }

    public String getHppic() {
        return hppic;
    }

    public void setHppic(String hppic) {
        this.hppic = hppic;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBath_rs() {
        return bath_rs;
    }

    public void setBath_rs(String bath_rs) {
        this.bath_rs = bath_rs;
    }

    @Override
    public String toString() {
        // Unset strings print as null, and an unset picList prints as null through
        // Arrays.toString. A set array prints its elements, e.g. [a.jpg, b.jpg].
        return "Reservation [rsid=" + rsid + ", hpid=" + hpid + ", userid=" + userid + ", username=" + username + ", time=" + time
                + ", species=" + species + ", breed=" + breed + ", pet_sex=" + pet_sex + ", birthday=" + birthday + ", type=" + type
                + ", illness_desc=" + illness_desc + ", remark=" + remark + ", vaccine_rs=" + vaccine_rs + ", deworm_rs=" + deworm_rs + ", bath_rs=" + bath_rs
                + ", name=" + name + ", phone=" + phone + ", sex=" + sex + ", price=" + price + ", state=" + state + ", cancle=" + cancle + ", isread="
                + isread + ", crtime=" + crtime + ", picList=" + Arrays.toString(picList) + ", weight=" + weight + "" +
                ", typename=" + typename + ", hpname=" + hpname + ", statename=" + statename + ", isreadname=" + isreadname + ", pet_sex_name="
                + pet_sex_name + ", species_name=" + species_name + ", hppic=" + hppic + "]";
    }

}
