// Stand-in for the AgentWeb library (com.just.agentweb, not served): puts a WebView into a parent
// view and loads a URL, through the builder chain the privacy dialogs use.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class AgentWeb {

    private final WebCreator mWebCreator;

    private AgentWeb(AgentBuilder builder) {
        WebView webView = builder.mWebView != null ? builder.mWebView : new WebView(builder.mFragment.getActivity());
        builder.mParent.addView(webView, builder.mLayoutParams);
        mWebCreator = new WebCreator(webView);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment);
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public static class AgentBuilder {
        private final Fragment mFragment;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private WebView mWebView;

        AgentBuilder(Fragment fragment) {
            mFragment = fragment;
        }

        /**
         * The view that the WebView is added to, with these layout params.
         */
        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        /**
         * The library's page-loading bar; this stand-in shows none.
         */
        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        /**
         * The WebView to use; without one a plain WebView is made.
         */
        public AgentBuilder setWebView(WebView webView) {
            mWebView = webView;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        /**
         * Loads url in the WebView.
         */
        public AgentWeb go(String url) {
            mAgentWeb.mWebCreator.getWebView().loadUrl(url);
            return mAgentWeb;
        }
    }

    public static class WebCreator {
        private final WebView mWebView;

        WebCreator(WebView webView) {
            mWebView = webView;
        }

        public WebView getWebView() {
            return mWebView;
        }
    }
}
