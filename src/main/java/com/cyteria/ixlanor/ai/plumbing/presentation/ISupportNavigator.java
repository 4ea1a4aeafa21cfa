package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.os.Bundle;

import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;

import java.util.LinkedHashMap;

/**
 * Navigation contract for support screens: open one by tag with arguments, close them all, show
 * the sent confirmation, go back, or show a summary built from support data, insertion-ordered
 * report values and a temperature string.
 */
public interface ISupportNavigator
{
	void openSupportScreen(String tag, Bundle args);

	void closeSupportScreens();

	void openSupportSentScreen(String supportCase, String email);
	void onBack();

	void openSummaryScreen(SupportData supportData,LinkedHashMap<String,String> reportValues,String temperature);
}
