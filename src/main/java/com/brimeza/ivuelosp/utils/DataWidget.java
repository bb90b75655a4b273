/*
 * Keeps each home-screen widget's settings in a list, found by widget id with a linear scan.
 * Getters go through read, which gives a fresh MyDataWidget's defaults for an unknown id and does
 * not store it. Setters go through write, which adds the widget first. getfliData alone gives null
 * for an unknown id.
 */
package com.brimeza.ivuelosp.utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brimeza.ivuelosp.object.FlightData;
import com.brimeza.ivuelosp.object.MyDataWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets on the home screen, by widget id. Kept in memory only.
 */
public class DataWidget {

	public Context context = null;
	public AppWidgetManager appWidgetManager = null;
	public List<MyDataWidget> dataWidgets = new ArrayList<MyDataWidget>();

	public void addWidget(int id) {
		// An id is stored at most once; adding an existing id keeps its settings.
		if (find(id) == null) {
			MyDataWidget widget = new MyDataWidget();
			widget.setId(id);
			dataWidgets.add(widget);
		}
	}

	private MyDataWidget find(int id) {
		// The first widget with the id wins; addWidget keeps ids unique.
		for (MyDataWidget widget : dataWidgets)
			if (widget.getId() == id)
				return widget;
		return null;
	}

	// For reading: a widget never added answers the defaults
	private MyDataWidget read(int id) {
		MyDataWidget widget = find(id);
		// The default object is not added, so reading never registers a widget.
		return widget != null ? widget : new MyDataWidget();
	}

	// For writing: the widget is added when missing
	private MyDataWidget write(int id) {
		addWidget(id);
		// addWidget has just made sure the id exists, so find cannot return null here.
		return find(id);
	}

	public String getFlycode(int id) {
		return read(id).getFlycodeWidget();
	}
	public void setFlyCode(int id, String flycode) {
		write(id).setFlycodeWidget(flycode);
	}
	public FlightData getfliData(int id) {
		MyDataWidget widget = find(id);
		// Unlike the other getters, an unknown id gives null here rather than a default.
		return widget != null ? widget.getFliData() : null;
	}
	public void setfliData(int id, FlightData data) {
		write(id).setFliData(data);
	}
	public int getAlpha(int id) {
		return read(id).getAlpha();
	}
	public void setAlpha(int id, int alpha) {
		write(id).setAlpha(alpha);
	}
	public int getUpdatePeriod(int id) {
		return read(id).getUpdatePeriod();
	}
	public void setUpdatePeriod(int id, int period) {
		write(id).setUpdatePeriod(period);
	}
	public int getWarnType(int id) {
		return read(id).getWarnType();
	}
	public void setWarnType(int id, int type) {
		write(id).setWarnType(type);
	}
	public int getWarnTime(int id) {
		return read(id).getWarnTime();
	}
	public void setWarnTime(int id, int time) {
		write(id).setWarnTime(time);
	}
	public int getIndFrame(int id) {
		return read(id).getIndFrame();
	}
	public void setIndFrame(int id, int frame) {
		write(id).setIndFrame(frame);
	}
	public boolean getRaise(int id) {
		return read(id).getRaise();
	}
	public void setRaise(int id, boolean raise) {
		write(id).setRaise(raise);
	}
	public boolean getfirtsData(int id) {
		return read(id).getFirtsData();
	}
	public void setfirtsData(int id, boolean first) {
		write(id).setFirtsData(first);
	}
	public void setMiliseconds(int id, int miliseconds) {
		write(id).setMiliseconds(miliseconds);
	}
}
