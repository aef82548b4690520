/*
 * Activity that sells access to the current book's content, either this item or everything,
 * through the ZarinPal payment library. On a normal launch the intent extras supply the title and
 * id, and refreshPurchaseOptions decrypts a stored list to set prices, buttons and flags. Tapping
 * a button calls startPurchase, which records the pending purchase in static App fields before
 * opening the gateway. When the activity is re-entered without that extra, onCreate reads those
 * fields back, verifies the payment, rewrites the stored list with saveUnlockedBooks or
 * saveUnlockedPages, and shows a closing dialog. startPurchase must therefore run before the
 * return launch.
 */
package com.pririro.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.text.codec.StringCodec;
import com.pririro.book.lib.App;
import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book4inapp.R;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Purchease extends AppCompatActivity {
  ProgressBar loadingOne,loadingAll;
  TextView titleView,buyOneText,buyAllText;
  Context context;
  Button buyOneButton,buyAllButton;
  String merchantId = StringCodec.decode(21);
  String priceOne = StringCodec.decode(23),priceAll = StringCodec.decode(22),bookTitle,bookId;
  /**
   * paymentPending is set to false by refreshPurchaseOptions and passed to
   * App.pauseBackgroundSound in onPause; the other three flags are recomputed by each
   * refreshPurchaseOptions call.
   */
  boolean paymentPending = false,fullyPurchased,buyOneOnly,buyAllOnly;
  DatabaseHelper storage;

  /**
   * One sentinel input maps straight to a fixed string; other input is parsed as an int and
   * formatted. Text that is not a whole number, such as "12a", makes parseInt throw, the exception
   * is swallowed, and the fallback string is returned.
   */
  public static String formatPrice(String priceStr) {
    if (priceStr.equals(StringCodec.decode(91))) {
      return StringCodec.decode(92);
    }
    try {
      int price = Integer.parseInt(priceStr);
      return String.format(StringCodec.decode(93), price);
    } catch (Exception e) {
    }
    return StringCodec.decode(94);
  }

  private void showMessageDialog(Context mActivity, String title, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    // The dialog cannot be cancelled, so the OK button is the only way out, and it sets
    // App.isLoaded and closes this activity.
    builder.setCancelable(false);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(StringCodec.decode(99), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        App.isLoaded = true;
        finish();
      }
    });
    builder.show();
  }

  /**
   * Hides the tapped button and shows its spinner, then stores the purchase kind, title, id and
   * dialog label in static App fields, because the return launch reads them back in onCreate.
   * mPrice must be integer text or parseInt throws before any request is sent.
   */
  private void startPurchase(String description, String mPrice, String id) {
    String title = bookTitle;
    PaymentRequest mPaymentRequest = ZarinPal.getPaymentRequest();
    // The matching branch uses the unlock-all label as the dialog title; the other branch keeps
    // bookTitle.
    if (id.equals(StringCodec.decode(95))) {
      buyAllButton.setVisibility(View.GONE);
      loadingAll.setVisibility(View.VISIBLE);
      App.currentAuthor = StringCodec.decode(96);
      App.currentPagePath = bookTitle;
      App.currentTitle = bookId;
      title = context.getResources().getString(R.string.unlock_all_message);
    } else {
      buyOneButton.setVisibility(View.GONE);
      loadingOne.setVisibility(View.VISIBLE);
      App.currentAuthor = StringCodec.decode(97);
      App.currentPagePath = bookTitle;
      App.currentTitle = bookId;
    }
    // currentBookPath becomes the name shown in the success dialog after verification.
    App.currentBookPath = title;
    int iPrice = Integer.parseInt(mPrice);
    mPaymentRequest.setMerchantID(merchantId);
    mPaymentRequest.setAmount(iPrice);
    mPaymentRequest.setDescription(description);
    mPaymentRequest.setCallbackURL(StringCodec.decode(98));
    ZarinPal purchase = ZarinPal.getPurchase(getApplicationContext());
    // The gateway intent from the request callback is started as is, which leaves this screen for
    // the payment page.
    purchase.startPayment(mPaymentRequest, new OnCallbackRequestPaymentListener() {
              @Override
              public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                startActivity(intent);
              }
    });
  }

  /**
   * Rebuilds the decrypted list: each entry is split into a title and a second field, and the
   * entry whose title equals bookId gets its second field replaced. Every entry needs both tokens,
   * or tokens[1] throws ArrayIndexOutOfBoundsException. The result is encrypted again and saved.
   */
  private void saveUnlockedBooks() {
    String fileContent = ShowContent.decrypt(storage.getSetting(StringCodec.decode(28)), context);
    App.logError(StringCodec.decode(29));
    String newContent = StringCodec.decode(30);
    String[] entries = fileContent.split(StringCodec.decode(31));
    for (int i = 0; i < entries.length; i++) {
      String[] tokens = entries[i].split(StringCodec.decode(32));
      String title = tokens[0].trim();
      String author = tokens[1].trim();
      if (title.equals(this.bookId)) {
        author = StringCodec.decode(33);
      }
      String newEntry = title + StringCodec.decode(34) + author;
      newContent += newEntry;
      // A separator is added only between entries. With three entries it goes after the first and
      // second but not the third, so the list keeps its shape when split again.
      if (i != entries.length - 1) {
        newContent += StringCodec.decode(35);
      }
    }
    App.logError(newContent);
    storage.saveSetting(StringCodec.decode(36), encryptText(newContent, context));
  }

  /**
   * Same rebuild as saveUnlockedBooks, except the entry changed is the one whose title equals a
   * fixed value rather than bookId.
   */
  private void saveUnlockedPages() {
    App.logError(StringCodec.decode(37));
    String fileContent = ShowContent.decrypt(storage.getSetting(StringCodec.decode(38)), context);
    String newContent = StringCodec.decode(39);
    String[] entries = fileContent.split(StringCodec.decode(40));
    for (int i = 0; i < entries.length; i++) {
      String[] tokens = entries[i].split(StringCodec.decode(41));
      String title = tokens[0].trim();
      String author = tokens[1].trim();
      if (title.equals(StringCodec.decode(42))) {
        author = StringCodec.decode(43);
      }
      String newEntry = title + StringCodec.decode(44) + author;
      newContent += newEntry;
      if (i != entries.length - 1) {
        newContent += StringCodec.decode(45);
      }
    }
    App.logError(newContent);
    storage.saveSetting(StringCodec.decode(46), encryptText(newContent, context));
  }

  /**
   * Builds the screen from the decrypted list. It takes the unlock-all price from the first entry
   * holding a marker, then sets the three flags from which markers appear. It reads this book's
   * own price and finally sets the button labels and click handlers.
   */
  private void refreshPurchaseOptions() {
    this.titleView.setText(bookTitle);
    String fileContent = ShowContent.decrypt(this.storage.getSetting(StringCodec.decode(47)), context);
    String[] entries = fileContent.split(StringCodec.decode(48));
    for (int i = 0; i < entries.length; i++) {
      if(entries[i].contains(StringCodec.decode(49))){
        // replaceAll reads its first argument as a regular expression, so the price is whatever
        // text is left once the matches are removed.
        priceAll = entries[i].replaceAll(StringCodec.decode(50), StringCodec.decode(51)).trim();
        break;
      }
    }
    // All flags are cleared first, so when no branch below matches, both buttons stay visible and
    // every flag is false.
    buyOneOnly = buyAllOnly = fullyPurchased = false;
    if (fileContent.contains(StringCodec.decode(52))&&fileContent.contains(StringCodec.decode(53))) {
      buyOneOnly = buyAllOnly = false;
      fullyPurchased = true;
      buyOneButton.setVisibility(View.GONE);
      buyOneText.setVisibility(View.GONE);
    }else if (fileContent.contains(StringCodec.decode(54))&&!fileContent.contains(StringCodec.decode(55))) {
        fullyPurchased = false;
        buyOneOnly = true;
        buyAllOnly = false;
    }else if (!fileContent.contains(StringCodec.decode(56))) {
        buyAllOnly = true;
      fullyPurchased = false;
      buyOneOnly = false;
      buyAllButton.setVisibility(View.GONE);
      buyAllText.setVisibility(View.GONE);
    }
    paymentPending = false;
    // look up the single-item price of the current book
    for (int i = 0; i < entries.length; i++) {
      // Each entry is split the same way as in saveUnlockedBooks and needs two tokens; the loop
      // stops at the first title equal to bookId.
      String[] tokens = entries[i].split(StringCodec.decode(57));
      String title = tokens[0].trim();
      String price = tokens[1].trim();
      if (title.equals(this.bookId)) {
        // A price containing the marker is ignored, leaving the earlier priceOne value in place.
        if (!price.contains(StringCodec.decode(58))) {
          this.priceOne = price;
        }
        break;
      }
    }
    buyOneButton.setText(context.getResources().getString(R.string.unlock_one_message) + StringCodec.decode(59) + formatPrice(priceOne) + StringCodec.decode(60));
    buyAllButton.setText(context.getResources().getString(R.string.unlock_all_message) + StringCodec.decode(61) + formatPrice(priceAll) + StringCodec.decode(62));
    buyOneButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // priceOne and bookId are fields, so their values are read when the button is
                // tapped, not when the listener is created.
                startPurchase(StringCodec.decode(18) + context.getResources().getString(R.string.app_name), priceOne, bookId);
              }
            }
    );
    buyAllButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                startPurchase(StringCodec.decode(19) + context.getResources().getString(R.string.app_name), priceAll, StringCodec.decode(20));
              }
            }
    );
  }

  /**
   * Encrypts with a key built from MainActivity.encryptionKey, using the platform default charset
   * for the key bytes. Each exception type shows an alert and returns its own fallback string. On
   * success the result is a prefix followed by Base64 with flag 0 (DEFAULT), which adds line
   * breaks to long output.
   */
  public String encryptText(String originalStr, Context context) {
    App.logError(StringCodec.decode(63));
    String encryptedString = StringCodec.decode(64);
    try {
      byte[] bytes = originalStr.getBytes(StringCodec.decode(65));
      SecretKeySpec secretKey = new SecretKeySpec(MainActivity.encryptionKey.getBytes(), StringCodec.decode(66));
      Cipher cipher = Cipher.getInstance(StringCodec.decode(67));
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      encryptedString = Base64.encodeToString(cipher.doFinal(bytes), 0);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      App.showAlert(context, StringCodec.decode(68), StringCodec.decode(69) + e.getMessage());
      return StringCodec.decode(70);
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
      App.showAlert(context, StringCodec.decode(71), StringCodec.decode(72) + e.getMessage());
      return StringCodec.decode(73);
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
      App.showAlert(context, StringCodec.decode(74), StringCodec.decode(75) + e.getMessage());
      return StringCodec.decode(76);
    } catch (BadPaddingException e) {
      e.printStackTrace();
      App.showAlert(context, StringCodec.decode(77), StringCodec.decode(78) + e.getMessage());
      return StringCodec.decode(79);
    } catch (InvalidKeyException e) {
      e.printStackTrace();
      App.showAlert(context, StringCodec.decode(80), StringCodec.decode(81) + e.getMessage());
      return StringCodec.decode(82);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      App.showAlert(context, StringCodec.decode(83), StringCodec.decode(84) + e.getMessage());
      return StringCodec.decode(85);
    } catch (Exception e) {
      e.printStackTrace();
      App.showAlert(context, StringCodec.decode(86), StringCodec.decode(87) + e.getMessage());
      return StringCodec.decode(88);
    }
    App.logError(StringCodec.decode(89));
    return StringCodec.decode(90) + encryptedString;
  }

  /**
   * Must run after setContentView, and both layouts must define every id here. Otherwise
   * findViewById returns null and setTypeface throws.
   */
  public void bindViews() {
    titleView = (TextView) findViewById(R.id.title);
    buyOneText = (TextView) findViewById(R.id.buy_one_text);
    buyAllText = (TextView) findViewById(R.id.buy_all_text);
    buyAllButton = (Button) findViewById(R.id.buy_all);
    buyOneButton = (Button) findViewById(R.id.buy_one);
    loadingOne = (ProgressBar) findViewById(R.id.loading_one);
    loadingAll = (ProgressBar) findViewById(R.id.loading_all);
    buyOneButton.setTypeface(App.boldFont);
    buyAllButton.setTypeface(App.boldFont);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Night mode picks the dark layout and also applies the status bar colour; the light layout
    // skips that call.
    if (!Settings_Activity.isNightMode(this)) {
      setContentView(R.layout.purchease);
    } else {
      App.applyStatusBarColor(this);
      setContentView(R.layout.purchease_dark);
    }
    context = this;
    bindViews();
    storage = new DatabaseHelper(context);
    Intent myIntent = getIntent();
    // Whether this extra is present tells a fresh launch apart from the return from the payment
    // gateway.
    if (myIntent.hasExtra(StringCodec.decode(24))) {
      bookTitle = myIntent.getStringExtra(StringCodec.decode(25));
      bookId = myIntent.getStringExtra(StringCodec.decode(26));
      App.logError(StringCodec.decode(27) + bookId);
      refreshPurchaseOptions();
    } else {
      // returning from the payment gateway: restore the pending purchase and verify it
      bookTitle = App.currentPagePath;
      bookId = App.currentTitle;
      // Options are rebuilt from the values startPurchase stored, so the screen matches the book
      // being paid for.
      refreshPurchaseOptions();
      ZarinPal purchase = ZarinPal.getPurchase(context);
      // Verification uses the intent's data URI. Success writes the unlock with one of two methods
      // and shows a dialog with the reference id; failure shows only a toast, and the activity
      // stays open.
      purchase.verificationPayment(myIntent.getData(), new OnCallbackVerificationPaymentListener() {
                @Override
                public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {
                  if (isPaymentSuccess) {
                    // This compares against the purchase-kind value that startPurchase put in
                    // App.currentAuthor before leaving.
                    if (App.currentAuthor.equals(StringCodec.decode(13))) {
                      saveUnlockedBooks();
                    } else {
                      saveUnlockedPages();
                    }
                    showMessageDialog(context, StringCodec.decode(14), StringCodec.decode(15) + App.currentBookPath + StringCodec.decode(16) + refID);
                  } else {
                    App.showToast(context, StringCodec.decode(17));
                  }
                }
              }
      );
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The pending-payment flag lets App.pauseBackgroundSound know whether a payment is under way
    // when the activity pauses.
    App.pauseBackgroundSound(paymentPending, this);
  }

}
