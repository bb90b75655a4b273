/*
 * Checks the weather dialog opened from the main screen. It covers readings for the phone's
 * location, a city searched with its country, a city alone confirmed through a question, and a
 * saved favourite that is still shown after the phone moves. openWeather waits until the current
 * temperature is filled, so each test starts from a loaded dialog. searchCity only types and
 * clicks, so each test then waits for its own expected reading.
 */
package com.brimeza.ivuelosp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.brimeza.ivuelosp.dialog.LocationWeatherActivity;
import com.brimeza.ivuelosp.dialog.QuestionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The weather dialog: at the phone's location, for a city and country, for a city alone, the favourite. */
public class WeatherTest extends AppTestCase {

	private LocationWeatherActivity openWeather() {
		click(openApp(), R.id.btWeather);
		LocationWeatherActivity weather = startNext(LocationWeatherActivity.class);
		// An empty temperature means the readings have not arrived yet.
		waitUntil(() -> !text(weather, R.id.cur_temp).isEmpty());
		return weather;
	}

	private void searchCity(LocationWeatherActivity weather, String city) {
		((EditText) weather.findViewById(R.id.txtNameCity)).setText(city);
		click(weather, R.id.bt_search);
	}

	@Test
	public void theWeatherWhereThePhoneIs() {
		LocationWeatherActivity weather = openWeather();
		assertEquals("London", text(weather, R.id.txtNameCity));
		assertEquals("8ºC", text(weather, R.id.cur_temp));
		assertEquals("81%", text(weather, R.id.cur_humidity));
		// The first forecast day is labelled with today's short day name in the default locale.
		assertEquals(new SimpleDateFormat("EEE").format(new Date()), text(weather, R.id.day_for0));
		assertEquals("11ºC", text(weather, R.id.for0_max_temp));
		assertEquals("6ºC", text(weather, R.id.for3_min_temp));
	}

	@Test
	public void aCityWithItsCountry() throws Exception {
		LocationWeatherActivity weather = openWeather();
		Network network = network();
		searchCity(weather, "Paris,fr");
		// Waits on the exact new value rather than a non-empty one, because the London reading is
		// already on screen.
		waitUntil(() -> text(weather, R.id.cur_temp).equals("7ºC"));
		assertEquals("Paris", text(weather, R.id.txtNameCity));
		assertEquals("80%", text(weather, R.id.cur_humidity));
		// looked up away from the screen's thread
		assertFalse(network.askedOnMainThread("api.worldweatheronline.com"));

		// With a space after the comma, "Rome, it" still reaches its reading.
		searchCity(weather, "Rome, it");
		waitUntil(() -> text(weather, R.id.cur_temp).equals("12ºC"));
	}

	@Test
	public void aCityAloneAfterTheQuestion() {
		LocationWeatherActivity weather = openWeather();
		searchCity(weather, "Manchester");
		// A city with no country shows nothing yet; the temperature stays empty until the question
		// is answered.
		assertEquals("", text(weather, R.id.cur_temp));
		QuestionActivity question = startNext(QuestionActivity.class);
		// The question offers the city with the phone's country "gb" added after " , ".
		assertTrue(text(question, R.id.txtQuestion).contains("Manchester , gb"));
		click(question, R.id.bt_yes);
		returnResult(weather, question);
		waitUntil(() -> text(weather, R.id.cur_temp).equals("7ºC"));
		assertEquals("88%", text(weather, R.id.cur_humidity));
	}

	@Test
	public void theFavouriteIsShownWhereverThePhoneIs() {
		LocationWeatherActivity weather = openWeather();
		click(weather, R.id.bt_favorite);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(weather.getString(R.string.SureAddFavorite), org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
		// Only the positive button saves the favourite, and idle() lets that save run before the
		// phone moves.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The phone moves to Paris coordinates, yet London is shown, so the favourite takes
		// precedence over the location.
		Device.location(app, 48.8566, 2.3522);
		LocationWeatherActivity again = openWeather();
		assertEquals("London", text(again, R.id.txtNameCity));
		assertEquals("8ºC", text(again, R.id.cur_temp));
	}
}
