/*
 * Carries one product row as sixteen string fields. Numeric-looking values such as price, count
 * and buynumber are kept as text, so a caller has to parse them before doing arithmetic. toString
 * joins every field as key:'value' pairs inside braces, printing "null" for any field that is
 * unset.
 */
package com.bean;

import com.quavovik.yydy.bean.BaseBean;

public class ShopCarBean extends BaseBean {

	public String id;
	public String products;
	public String intro;
	public String price;
	public String sale;
	public String unit;
	public String origin;
	public String count;
	public String number;
	public String is_show;
	public String logistics_goods_code;
	public String created;
	public String modified;
	public String image;
	public String cid;
	public String buynumber;

	@Override
	public String toString() {
		return "{" +
				"id:'" + id + '\'' +
				", products:'" + products + '\'' +
				", intro:'" + intro + '\'' +
				", price:'" + price + '\'' +
				", sale:'" + sale + '\'' +
				", unit:'" + unit + '\'' +
				", origin:'" + origin + '\'' +
				", count:'" + count + '\'' +
				", number:'" + number + '\'' +
				", is_show:'" + is_show + '\'' +
				", logistics_goods_code:'" + logistics_goods_code + '\'' +
				", created:'" + created + '\'' +
				", modified:'" + modified + '\'' +
				", image:'" + image + '\'' +
				", cid:'" + cid + '\'' +
				", buynumber:'" + buynumber + '\'' +
				'}';
	}
}
