/*
 * Empty bean whose only content is BaseBean's Serializable marker.
 */
package com.quavovik.yydy.bean;

public class PublishLocationBean extends BaseBean {
}
