/*
 * Lists four Roboto font files under assets/fonts and applies one to a TextView or Button, some
 * methods also setting the text color. Every call loads the Typeface again from the view's assets
 * through Typeface.createFromAsset, so each path must match a file packaged in assets.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

public enum  MYFONTS {
 
		ROBOTO_LIGHT("fonts/Roboto-Light.ttf"),
		ROBOTO_BOLD("fonts/Roboto-Bold.ttf"),
		ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf"),
		ROBOTO_REGULAR("fonts/Roboto-Regular.ttf");

		/**
		 * Asset-relative path given to createFromAsset; it is fixed per constant when the enum is
		 * initialised.
		 */
		private String path;

		private MYFONTS(String path) {

		this.path = path;

		}
		
	

		//seta font no TextView
		public void setFont(TextView textview, int cor){

			
			Typeface tf = Typeface.createFromAsset(textview.getContext().getAssets(),this.path);
			textview.setTypeface(tf);
			textview.setTextColor(cor);
		}
		
		//seta font no TextView
		public void setFontType(TextView textview){

			
			Typeface tf = Typeface.createFromAsset(textview.getContext().getAssets(),this.path);
			textview.setTypeface(tf);
		}
		//seta font no butto
		public void setFont(Button button, int cor){
			
			Typeface tf = Typeface.createFromAsset(button.getContext().getAssets(),this.path);
			button.setTextColor(cor);
			button.setTypeface(tf);
		}
		
		//seta font no TextView
		public void setFontSize(TextView textview){

			
			Typeface tf = Typeface.createFromAsset(textview.getContext().getAssets(),this.path);
			textview.setTypeface(tf);
		}
		//seta font no butto
		public void setFontSize(Button button){
			
			Typeface tf = Typeface.createFromAsset(button.getContext().getAssets(),this.path);	
			button.setTypeface(tf);
		}

		
	}
