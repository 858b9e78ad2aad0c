/*
 * Plain holder of a method name and a Result list; setResult stores the given list itself, so
 * later changes to that list show here.
 */
package com.selbetor.shared.datamodel.jhbs;

import java.util.List;

public class TEcg {
	private String Method;
	private List<Result> Result;

	public void setResult(List<Result> Result) {
		this.Result = Result;
	}

	public List<Result> getResult() {
		return this.Result;
	}

	public void setMethod(String Method) {
		this.Method = Method;
	}

	public String getMethod() {
		return this.Method;
	}

}
