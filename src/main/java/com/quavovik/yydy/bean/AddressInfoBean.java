/*
 * Data holder for one delivery address, with a getter and setter for each field. Identity is the
 * server id: equals and hashCode read only id, so two copies with different names or phones but
 * the same id are equal. toString lists every field.
 */
package com.quavovik.yydy.bean;

/**
 * 收货地址 (User.GetAddr 的一行, 订单里的 addr)
 */
public class AddressInfoBean extends BaseBean {
    private String id;//地址ID
    private String name;//收货人
    private String phone;//手机号
    private String province;//省
    private String city;//市
    private String county;//区县
    private String detail;//详细地址
    private String zipCode;//邮编
    private String country;//国家
    private String createTime;//创建时间
    private String modifyTime;//修改时间
    private boolean defaultAddress;//是否默认地址

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    @Override
    public String toString() {
        return "AddressInfoBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", county='" + county + '\'' +
                ", detail='" + detail + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", country='" + country + '\'' +
                ", createTime='" + createTime + '\'' +
                ", modifyTime='" + modifyTime + '\'' +
                ", defaultAddress=" + defaultAddress +
                '}';
    }

    /**
     * Two addresses are the same when their server ids match: the list is reloaded from the server,
     * so an address that came back through an Intent is found in it again by id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AddressInfoBean) {
            AddressInfoBean other = (AddressInfoBean) obj;
            // A null id is never equal to another object, even one with a null id, although the
            // same instance still equals itself through the check above. Example: ids "12" and
            // "12" match whatever the other fields hold, while "12" and "13" do not.
            return id != null && id.equals(other.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0. Changing
        // id while the bean is in a HashSet or used as a HashMap key makes it unfindable there.
        return id == null ? 0 : id.hashCode();
    }
}
