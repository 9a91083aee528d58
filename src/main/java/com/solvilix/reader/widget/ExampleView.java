/*
 * Wraps an inflated layout that holds an English example sentence and its translation, and fills
 * it from an Example. render builds the English line as HTML, either highlighting the target word
 * or replacing it with a blank. It uses the annotation's <vocab> tags where they apply and
 * otherwise the first, mid and last fields. render and setVisibility also show or hide the
 * enclosing view through setRootVisibility.
 */
package com.solvilix.reader.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.commons.reader.model.Example;
import com.solvilix.reader.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExampleView {
	
	private Example mExample;
	private ViewGroup mRoot;	
	private TextView mExampleEn;
	private TextView mExampleCn;
	private int mHighLightColor;
	
	
	public ExampleView(Activity ctx) {
		this(ctx, (ViewGroup)ctx.getLayoutInflater().inflate(R.layout.example, null));
	}
	
	public ExampleView(Activity ctx, ViewGroup example) {
		mRoot = example;
		mExampleEn = (TextView)example.findViewById(R.id.tv_example_en);
		mExampleCn = (TextView)example.findViewById(R.id.tv_example_cn);
		
		// The font asset path comes from a string resource and is applied only to the English
		// line.
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.fonts_normal));
		mExampleEn.setTypeface(tf);
		
		mHighLightColor = Color.BLACK;
	}
	
	public View getView() {
		return mRoot;
	}
	
	public void render(Example example, boolean renderContent, boolean showCn) {
		setRootVisibility(true);
		mExample = example;
		mExampleEn.setText(wrapExample(renderContent));
		
		if(showCn) {
			mExampleCn.setText(example.translation);
			mExampleCn.setVisibility(View.VISIBLE);
		} else {
			mExampleCn.setVisibility(View.GONE);
		}
	}
	
	public void setVisibility(boolean showEn, boolean showCn) {

		
		if(showEn) {
			mExampleEn.setVisibility(View.VISIBLE);
		} else {
			mExampleEn.setVisibility(View.GONE);
		}
		if(showCn) {
			mExampleCn.setVisibility(View.VISIBLE);
		} else {
			mExampleCn.setVisibility(View.GONE);
		}
		
		setRootVisibility(showEn || showCn);
	}
	
	/**
	 * Once the root is attached, the parent is changed instead, so the surrounding container
	 * collapses as well.
	 */
	private void setRootVisibility(boolean visible) {
		ViewGroup v;
		if(mRoot.getParent() != null) {
			v = (ViewGroup)mRoot.getParent();
		} else {
			v = mRoot;
		}
		System.out.println(visible + "in setRoot");
		if(visible) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}
	
	private Spanned wrapExample(boolean renderContent) {
		String annotation = mExample.annotation;
		// The reluctant group makes each tag pair match on its own: "a <vocab>b</vocab> c
		// <vocab>d</vocab>" gives two replacements, not one that spans both.
		Pattern pattern = Pattern.compile("<vocab>(.*?)</vocab>");
		if (annotation != null) {
			Matcher m = pattern.matcher(annotation);
			// A null annotation, or one that is entirely a single tag pair, falls through to the
			// first, mid and last fields.
			if (!m.matches()) {
				
				String colorPattern;
				if (renderContent) {
					// Masking off alpha keeps the RGB part, printed without zero padding:
					// 0xFF3366CC becomes "3366cc".
					colorPattern = "<font color=\"#" + Integer.toHexString(mHighLightColor & 0xFFFFFF) + "\">$1</font>";
				} else {
					colorPattern = "______";
				}
				
				String newString = m.replaceAll(colorPattern);
				return Html.fromHtml(newString);
			}
		}
		
		return wrapExampleTheOldWay(renderContent);
	}
	
	private Spanned wrapExampleTheOldWay(boolean renderContent) {
		String first;
		if (renderContent) {
			first = mExample.first + 
				" <font color=\"#" + Integer.toHexString(mHighLightColor & 0xFFFFFF) + "\">" + 
				mExample.mid + "</font> " + 
				mExample.last;
		} else {
			first = mExample.first + " ______ " + mExample.last;
		}
		
		return Html.fromHtml(first);
	}
	
	public Example getExample() {
		return mExample;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}

	/**
	 * Affects only text built by later render calls.
	 */
	public void setHighLightColor(int mHighLightColor) {
		this.mHighLightColor = mHighLightColor;
	}

}
