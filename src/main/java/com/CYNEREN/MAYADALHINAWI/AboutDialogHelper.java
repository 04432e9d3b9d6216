package com.CYNEREN.MAYADALHINAWI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
   static AlertDialog createDialog(Context context) {
      String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
      // Both the inflation and the builder use this themed context, so the content and the dialog
      // frame share the AboutDialog style, while string lookups use the plain context.
      ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
      View dialogView = View.inflate(themedContext, R.layout.about_dialog, null);
      TextView appVersionView = (TextView)dialogView.findViewById(R.id.app_version);
      // Every view here is null-checked, so a layout without one of these ids skips that step
      // instead of failing.
      if(appVersionView != null) {
         // Html.fromHtml renders any markup in the formatted resource as styled text; an empty
         // version name is simply formatted in as nothing.
         appVersionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
      }

      TextView developerView = (TextView)dialogView.findViewById(R.id.app_developer);
      if(developerView != null) {
         // The name is passed inside bold tags, so it appears bold only because Html.fromHtml
         // renders them.
         developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>johndoe</b>")));
         developerView.setVisibility(View.VISIBLE);
      }

      TextView buildVersionView = (TextView)dialogView.findViewById(R.id.build_version);
      if(buildVersionView != null) {
         buildVersionView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
      }

      TextView copyrightView = (TextView)dialogView.findViewById(R.id.copyright);
      if(copyrightView != null) {
         copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
      }

      View separatorView = dialogView.findViewById(R.id.about_separator);
      if(separatorView != null) {
         separatorView.setVisibility(View.VISIBLE);
      }

      View aboutAndromoView = dialogView.findViewById(R.id.about_andromo);
      if(aboutAndromoView != null) {
         // Views hidden with View.GONE take no space.
         aboutAndromoView.setVisibility(View.GONE);
      }

      View andromoLogoView = dialogView.findViewById(R.id.andromo_logo);
      if(andromoLogoView != null) {
         andromoLogoView.setVisibility(View.GONE);
      }

      View andromoBannerView = dialogView.findViewById(R.id.andromo_banner);
      if(andromoBannerView != null) {
         andromoBannerView.setVisibility(View.GONE);
      }

      TextView customTextView = (TextView)dialogView.findViewById(R.id.custom_text);
      if(customTextView != null) {
         customTextView.setVisibility(View.GONE);
      }

      AnalyticsManager.isEnabled();
      View analyticsNoticeView = dialogView.findViewById(R.id.analytics_notice);
      if(analyticsNoticeView != null) {
         analyticsNoticeView.setVisibility(View.GONE);
      }

      // The OK button has no listener because AlertDialog closes itself on a button click; the
      // caller must still call show().
      return (new AlertDialog.Builder(themedContext)).setTitle(title).setView(dialogView).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
   }

   private static String getVersionName(Context context) {
      try {
         String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
         return versionName;
      } catch (PackageManager.NameNotFoundException e) {
         return "";
      }
   }
}
