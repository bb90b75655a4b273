package com.brimeza.ivuelosp.object;

/** Text found between two marks, and where the end mark stands (InfoProvider.getParseContent). */
public class ResultData {
	private String result=null;
	private int end=0;

	public void setResult(String result){
		this.result=result;
	}
	public String getResult(){
		return this.result;
	}
	public void setEnd(int end){
		this.end=end;
	}
	public int getEnd(){
		return this.end;
	}
}
