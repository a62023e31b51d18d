/*
 * Signs a user in through the book server's web login page in a WebView, with a native Google
 * Sign-In path for the page's Google option. handleRedirect takes a URL from the page and does one
 * of two things: on the Google OAuth URL it starts Google Sign-In with request code 7; on the
 * app-scheme Account redirect it parses cuid and nick. The Google result arrives in
 * onActivityResult and is sent to the server's ebookLogin request with this activity as listener;
 * onResponse then checks the returned account. Both paths end in saveLogin, which stores the
 * login, sets RESULT_OK and loads the shelf.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.ui.toolbar.style.ToolbarStyler;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.api.EbookLogin.EbookLoginBean;
import tw.rallanex.yaimmreader.util.JsonParser;
import tw.rallanex.sharedata.helper.TrackerState;

/**
 * Serves as the JSON listener for the Google-based ebookLogin request, and as the
 * connection-failure listener registered through enableAutoManage.
 */
public class WebLoginActivity extends AppCompatActivity
        implements JSONObjectRequestListener, GoogleApiClient.OnConnectionFailedListener
{
    
    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult conResult) {

    }
    /**
     * Progress overlay, shown while the Google login request is in flight and hidden when the
     * server answers or the app-scheme redirect arrives.
     */
    RelativeLayout loginProgress;
    
    WebView webView;
    // The login page on the book server; LoginWebViewClient hides the progress overlay when it has loaded.
    String loginUrl;
    /**
     * cuid, nickname and confirmCode are filled only by the redirect parsing in handleRedirect;
     * the Google path passes the server's values straight to saveLogin instead.
     */
    private String cuid;
    private String nickname;
    private String confirmCode;
    /**
     * Built only in handleRedirect when the Google OAuth URL appears; onResponse signs out and
     * revokes through it, which needs that build to have happened first.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Opened in onCreate; saveLogin writes through it, so saveLogin must not run before onCreate.
     */
    private SharedPreferences prefs;
    private Toolbar toolbar;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 7 is the request code handleRedirect uses for the Google sign-in intent; results with
        // any other code are ignored here.
        if (requestCode == 7) {
            // The overlay stays up until onResponse hides it after the server answers.
            loginProgress.setVisibility(View.VISIBLE);
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            Log.d("WebLoginActivity", "getStatus" + ":" + result.getStatus());
            Log.d("WebLoginActivity", "handleSignInResult" + ":" + result.isSuccess());
            if (result.isSuccess()) {
                // Google Sign In was successful
                GoogleSignInAccount account = result.getSignInAccount();
                String mail = account.getEmail();
                String id = account.getId();
                Log.d("WebLoginActivity", "name: " + account.getDisplayName());
                Log.d("WebLoginActivity", "email: " + mail);
                // The server credential is built from the Google account: the email becomes the
                // user id, and the password is GL followed by the Google account id.
                String uid = "userid=" + mail + "," + "password=GL" + id;
                // The server's answer arrives in this activity's onResponse or onError.
                com.bumptech.glide.c.a.BookServerApi.ebookLogin(
                        com.bumptech.glide.c.a.BookServerApi.ebookLoginUrl(com.ashokvarma.bottomnavigation.SharedCore.hiddenString(87,
                                new int[]{-36, -17, -38, -33, -31, -19, -32, -39, -32, -19, -32, -32, -32, -36, -32, -38}),
                                uid),
                        this);
            }
           
            // Google Sign In failed, update UI appropriately
            else {
                Log.d("WebLoginActivity", "Status: " + result.getStatus());
                Toast.makeText(AppState.context, R.string.login_failure, Toast.LENGTH_SHORT).show();
                // After a failed Google sign-in the toast is shown and the activity backs out.
                onBackPressed();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = findViewById(R.id.web_login_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ToolbarStyler.with(this)
                .title(R.string.web_login_page)
                .titleColor(R.color.rallanex_coffee_full, null)
                .applyTo(actionBar);
        // The private prefs file that saveLogin writes the login into.
        prefs = getSharedPreferences("YaimmPrefsFile", MODE_PRIVATE);
        webView = findViewById(R.id.webView);
        loginProgress = findViewById(R.id.login_progress_base);
        
        // The login page needs JavaScript; LoginWebViewClient is set before loadUrl, so the first
        // page load already goes through it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginWebViewClient(WebLoginActivity.this));
        // The redirect parameter names the app-scheme Account URL that handleRedirect looks for.
        loginUrl = getString(R.string.api_base_url) + "do/mobile/login.aspx?redirect=tw.BOOKS-APP://Account";
        webView.loadUrl(loginUrl);
        webView.setWebChromeClient(new LoginWebChromeClient(WebLoginActivity.this));
        
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onError(ANError anError) {
        // Errors from the login request are only written to the log, one field per line.
        Log.d("WebLoginActivity", "anError: " + anError.toString());
        Log.d("WebLoginActivity", "getErrorBody: " +anError.getErrorBody());
        Log.d("WebLoginActivity", "getErrorDetail: " +anError.getErrorDetail());
        Log.d("WebLoginActivity", "getErrorCode: " +anError.getErrorCode());
        Log.d("WebLoginActivity", "getResponse: " +anError.getResponse());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up from a page whose URL contains rg.aspx reloads the login page instead of leaving;
            // from any other page it acts as Back.
            if (webView.getUrl().contains("rg.aspx")) {
                webView.loadUrl(loginUrl);
            } else {
                onBackPressed();
            
            }
        }
        // super is still called after the home button is handled here.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResponse(JSONObject response) {
        String data = response.toString();
        // The response is turned back into text and mapped onto EbookLoginBean by JsonParser.
        EbookLoginBean loginBean = JsonParser.getInstance().fromJson(data, EbookLoginBean.class);
        String cuid = loginBean.getCuid();
        String nick = loginBean.getNick();
        String errorCode = loginBean.getErrorMsg();
        String login = loginBean.getStatus();
        // The overlay shown in onActivityResult is hidden before either outcome below.
        loginProgress.setVisibility(View.GONE);
        // Error 2001 or 2002, or a cuid that is not exactly 8 characters long, counts as an
        // unregistered account. In that case the dialog's OK button goes to FinishOnClickListener
        // and nothing is saved. For example, a 7-character cuid shows the dialog even when no
        // error code matches.
        if (errorCode.equals("2001") || errorCode.equals("2002") || cuid.length() != 8) {
            new AlertDialog.Builder(this)
                    .setTitle("此帳號尚未註冊")
                    .setMessage("因目前系統上問題, Google帳戶請先至BOOKS網站上註冊會員, 如有不便敬請見諒!")
                    .setPositiveButton(R.string.ok, new FinishOnClickListener(this))
                    .show();
        } else {
            saveLogin(cuid, nick);
        }
        
        //登出GoogleAPIClient
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new SignOutCallback(this));
        // The Google session is signed out and its access revoked whichever branch ran above, so
        // the next Google login starts again from account choice.
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new RevokeAccessCallback(this));
        
        // The two switches below only log; the save-or-reject decision was already made above from
        // errorCode and the cuid length.
        switch (login) {
            case "ok":
                Log.d("WebLoginActivity", "登入會員成功");
                break;
            default:
                Log.d("WebLoginActivity", "登入會員失敗");
                break;
        }
        
        // Error codes logged: 1001 security check failed, 2001 member number blank, 2002 member
        // number wrong, 3001 to 3003 database insert, update or delete failed, 3004 data fetch
        // failed, 4001 required field, 4002 record not found, anything else other error.
        switch (errorCode) {
            case "":
                Log.d("WebLoginActivity", "成功");
                break;
            case "1001":
                Log.d("WebLoginActivity", "安全驗證失敗");
                break;
            case "2001":
                Log.d("WebLoginActivity", "會員編號空白");
                break;
            case "2002":
                Log.d("WebLoginActivity", "會員編號不正確");
                break;
            case "3001":
                Log.d("WebLoginActivity", "寫入資料庫失敗-insert");
                break;
            case "3002":
                Log.d("WebLoginActivity", "寫入資料庫失敗-update");
                break;
            case "3003":
                Log.d("WebLoginActivity", "寫入資料庫失敗-delete");
                break;
            case "3004":
                Log.d("WebLoginActivity", "資料取得失敗");
                break;
            case "4001":
                Log.d("WebLoginActivity", "必填欄位");
                break;
            case "4002":
                Log.d("WebLoginActivity", "指定的資料不存在");
                break;
            default:
                Log.d("WebLoginActivity", "其他錯誤");
                break;
            
            
        }
        
        Log.d("WebLoginActivity", "login response: " + response);
        
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        if (TrackerState.tracker != null) {
            // Reports a "login" screen view only when an analytics tracker exists.
            TrackerState.tracker.setScreenName("login");
            TrackerState.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }
    
    
    
    /**
     * Shared end of both login paths. Writes cuid and nickname to AppState and to the LOGIN_CUID
     * and LOGIN_NICKNAME prefs, and sets RESULT_OK for the calling activity. It then shows a
     * spinner that cannot be cancelled while getEbookShelf runs; the dialog and this activity are
     * handed to LoginRequestListener.
     */
    private void saveLogin(String sCuid, String sNick) {
        AppState.cuid = sCuid;
        AppState.nickname = sNick;
        // apply() writes the prefs in the background; AppState holds the same values for immediate
        // use.
        prefs.edit()
                .putString("LOGIN_CUID", sCuid)
                .putString("LOGIN_NICKNAME", sNick)
                .apply();
        setResult(RESULT_OK);
        ProgressDialog progressDialog = new ProgressDialog(WebLoginActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("資料讀取中....");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        com.bumptech.glide.c.a.BookServerApi.getEbookShelf(new LoginRequestListener(WebLoginActivity.this, progressDialog));
    }
    
    /**
     * Returns true only for the app-scheme Account redirect, after the login has been saved; every
     * other URL, the Google OAuth one included, returns false.
     */
    boolean handleRedirect(String redirect) {
        boolean login = true;
        Log.d("WebLoginActivity", "redirect: " + redirect);
        if (redirect.contains("https://accounts.google.com/o/oauth2/auth")) {
            // The WebView leaves the Google page, and the sign-in goes on in the native Google
            // Sign-In flow instead.
            webView.loadUrl("about:Tabs");
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            
            // enableAutoManage ties the client's connection to this activity's lifecycle and sends
            // connection failures to onConnectionFailed.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // The result comes back to onActivityResult under request code 7.
            startActivityForResult(signInIntent, 7);
        }
        // The prefix is compared case-sensitively.
        if (redirect.startsWith("tw.books-app://Account")) {
            loginProgress.setVisibility(View.GONE);
            int[] nickBounds = new int[2];
            int[] cuidBounds = new int[2];
            char[] array = redirect.toCharArray();
            Log.d("WebLoginActivity", "logged in !!!");
            Log.d("WebLoginActivity", redirect);
            
            // Locate the cuid and nick query values in the redirect URL
            int state = 0;
            // A four-state scan: state 0 looks for "cuid", state 1 for the '&' that ends its
            // value, state 2 for "nick", and state 3 for the '&' that ends that value. The +5
            // skips the four letters and the '='. For "...?cuid=12345678&nick=Amy" with "cuid" at
            // index i, the value starts at i+5 and stops at the '&'. The cuid value must come
            // before nick, since nick is only searched for after it.
            for (int i = 0; i < array.length; i++) {
                if (state == 0) {
                    if (array[i] == 'c' && array[i + 1] == 'u' && array[i + 2] == 'i' && array[i + 3] == 'd') {
                        cuidBounds[0] = i + 5;
                        state = 1;
                    }
                } else if (state == 1) {
                    if (array[i] == '&') {
                        cuidBounds[1] = i;
                        state = 2;
                    }
                } else if (state == 2) {
                    if (array[i] == 'n' && array[i + 1] == 'i' && array[i + 2] == 'c' && array[i + 3] == 'k') {
                        nickBounds[0] = i + 5;
                        state = 3;
                    }
                } else if (state == 3) {
                    if (array[i] == '&') {
                        nickBounds[1] = i;
                        state = 4;
                    }
                }
            }
            // A nick value that runs to the end of the URL has no closing '&', so its end is set
            // to the string length.
            if (state == 3) {
                nickBounds[1] = array.length;
            }
            try {
                WebLoginActivity.this.cuid = redirect.substring(cuidBounds[0], cuidBounds[1]);
                nickname = URLDecoder.decode(redirect.substring(nickBounds[0], nickBounds[1]), "UTF-8");
                // Only the final character of the redirect becomes confirmCode; it is logged but
                // not passed to saveLogin.
                confirmCode = redirect.substring(redirect.length() - 1, redirect.length());
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
            Log.d("WebLoginActivity", "cuid : " + WebLoginActivity.this.cuid);
            Log.d("WebLoginActivity", "nick : " + nickname);
            Log.d("WebLoginActivity", "confirm : " + confirmCode);
            saveLogin(WebLoginActivity.this.cuid, nickname);
        } else {
            login = false;
        }
        return login;
    }
    
    void clearCookies() {
        // removeAllCookies exists from API 21 on and clears in the background, with null meaning
        // no completion callback; older devices use the deprecated removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }
    
}
