/*
 * Parsed server reply holding a code, a message text and a JSON payload, plus builders that turn
 * JSON into model objects by reflection. The class name is BaseApp.appModel followed by the model
 * name. An instance is made through its no-arg constructor, and each declared field is filled from
 * the JSON key of the same name. The one-argument getters read resultMap and resultList, which
 * nothing here fills.
 */
package com.zalvitra.app.base;

import com.zalvitra.app.util.AppUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseMessage {

	private String code;
	private String message;
	private JSONObject jsonObject;
	private Map<String, BaseModel> resultMap = new HashMap<String, BaseModel>();
	private Map<String, ArrayList<? extends BaseModel>> resultList = 
			new HashMap<String, ArrayList<? extends BaseModel>>();
	
	@Override
	public String toString(){
		return code+" | "+message+" | "+jsonObject.toString();
	}

	public String getCode() {
		return code;
	}

	public JSONObject getJsonObject(){
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getResult(String modelName) throws Exception{
		return resultMap.get(modelName);
	}
	
	public Object getResult(String modelName, JSONObject pJSONObject) throws Exception{
		// E.g. prefix P with modelName "User" loads class PUser.
		String modelClassName = BaseApp.appModel+modelName;
		return json2model(modelClassName, pJSONObject);
	}
	
	public ArrayList<? extends BaseModel> getResultList(String modelName) throws Exception{
		return resultList.get(modelName);
	}
	
	public ArrayList<? extends BaseModel> getResultList(String modelName, JSONArray jsonArray) throws Exception{
		String modelClassName = BaseApp.appModel+modelName;
		JSONArray modelJsonArray = jsonArray;		
		ArrayList<BaseModel> modelList = new ArrayList<BaseModel>();
		
		// Elements are converted in order, one model per array entry.
		for(int i=0; i<modelJsonArray.length(); i++){
			JSONObject modelJsonObject = modelJsonArray.optJSONObject(i);
			modelList.add(json2model(modelClassName, modelJsonObject));
		}
		
		return modelList;
	}
	
	private BaseModel json2model(String modelClassName, JSONObject modelJsonObject) throws Exception{
	    // The class needs an accessible no-arg constructor and must extend BaseModel, or the cast
	    // fails.
	    BaseModel modelObj = (BaseModel) Class.forName(modelClassName).newInstance();
	    Class<? extends BaseModel> modelClass = modelObj.getClass();
	    // Only fields declared by the class itself are filled, not inherited ones; missing keys
	    // leave Java defaults.
	    Field[] modelFields = modelClass.getDeclaredFields();
	    
	    for (Field field : modelFields) {
	    	Object varValue = modelJsonObject.opt(field.getName());	    	
	        // Array and JSON null values are skipped; any other value is set as is, so its JSON type must match
	        // the field's type or set throws.
	        if (varValue!=null && varValue!=JSONObject.NULL && !(varValue instanceof JSONArray)) {
	        	field.setAccessible(true);
	            field.set(modelObj, varValue);
	        }         
	    }
	    
	    return modelObj;
	}
	
	/**
	 * Takes the text up to the first non-word character, e.g. "order-item" gives "order", and
	 * passes it to AppUtil.ucfirst.
	 */
	private String getModelName(String text){
		String[] parts = text.split("\\W"); 
		return AppUtil.ucfirst((parts.length>0)? parts[0] : text);
	}

}
