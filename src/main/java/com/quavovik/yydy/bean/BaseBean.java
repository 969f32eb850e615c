package com.quavovik.yydy.bean;

import java.io.Serializable;

/**
 * JavaBean base class
 */
public class BaseBean implements Serializable {
}
