/*
 * Empty common supertype that BaseMessage casts every reflectively built model to.
 */
package com.zalvitra.app.base;

public class BaseModel {

}
