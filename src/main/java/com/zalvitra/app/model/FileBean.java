/*
 * File name and content pair that can be written through setters but has no getters.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class FileBean extends BaseModel {

	private String fileName;
	private String fileContent;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}
}
