/*
 * Static helpers: dialog builders sharing setButtons, toasts, device capability checks, share, SMS
 * and clipboard intents, keyboard control, distance formatting, number parsing and a folder
 * browser. The one piece of mutable shared state is inputField, set by showInputDialog and read by
 * inputText, so the dialog must be shown before its text is read. The distance helpers rely on
 * distanceUnitNames and distanceUnitFactors having the same order, indexed by the UnitDistance
 * preference.
 */
package com.solrora.deesha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens, the service and its listeners.
 */
public class AppUtils
{
  /** The application name IntegrityCheckTask expects. */
  static final char[] expectedName = {};
  
  /** Index = the UnitDistance preference value: metres, kilometres, feet, miles, nautical miles. */
  public static final String[] distanceUnitNames = { "m", "km", "ft", "mi", "NM" };
  /** Metres to each unit of distanceUnitNames. */
  public static final float[] distanceUnitFactors = { 1f, 0.001f, 3.2808399f, 0.00062137119f, 0.00053995680f };
  
  /**
   * Picks from the phone-number rows of the contacts provider; a single static instance is shared
   * by all callers.
   */
  public static final Intent pickContactIntent = new Intent( Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI );
  
  /** Creates a dialog button without an action of its own; callers replace it on the shown dialog. */
  public static final DialogInterface.OnClickListener noOpListener = new DialogInterface.OnClickListener()
  {
    @Override
    public void onClick( DialogInterface dialog, int which )
    {
    }
  };
  
  /**
   * Anchored at the start: an optional sign, then digits with an optional point and decimals, or a
   * point followed by digits. "-.5km" matches "-.5", while " 5" fails because of the leading
   * space.
   */
  private static final Pattern leadingNumber = Pattern.compile( "^[-+]?(\\d+\\.?\\d*|\\.\\d+)" );
  
  /** The field of the last showInputDialog. */
  private static EditText inputField;
  
  /**
   * Adds up the char values: "ab" gives 97 + 98 = 195 and the empty string gives 0; the sum
   * ignores order, so "ba" gives the same code.
   */
  public static long checkCode( String text )
  {
    long sum = 0;
    for ( int i = 0; i < text.length(); i++ )
      sum += text.charAt( i );
    return sum;
  }
  
  /**
   * The text now typed in the field of the last input dialog, "" when none was shown.
   */
  public static String inputText()
  {
    // Read at the moment of the call, so calling it from the dialog's button listener gets what
    // the user typed.
    return inputField == null ? "" : inputField.getText().toString();
  }
  
  /** Sets the three buttons; a button shows only when its label is not null. */
  private static AlertDialog.Builder setButtons( AlertDialog.Builder builder, CharSequence positiveLabel, DialogInterface.OnClickListener positiveListener, CharSequence neutralLabel, DialogInterface.OnClickListener neutralListener, CharSequence negativeLabel, DialogInterface.OnClickListener negativeListener )
  {
    // A null listener gives a button that only dismisses the dialog.
    if ( positiveLabel != null )
      builder.setPositiveButton( positiveLabel, positiveListener );
    if ( neutralLabel != null )
      builder.setNeutralButton( neutralLabel, neutralListener );
    if ( negativeLabel != null )
      builder.setNegativeButton( negativeLabel, negativeListener );
    return builder;
  }
  
  public static AlertDialog showChoiceDialog( Activity activity, CharSequence title, CharSequence[] items, DialogInterface.OnClickListener listener )
  {
    // Tapping an item calls the listener with its index.
    return new AlertDialog.Builder( activity ).setTitle( title ).setItems( items, listener ).show();
  }
  
  public static AlertDialog showInputDialog( Activity activity, CharSequence title, CharSequence message, CharSequence text, CharSequence positiveLabel, DialogInterface.OnClickListener positiveListener, CharSequence negativeLabel, DialogInterface.OnClickListener negativeListener )
  {
    // Replaced on every call, so inputText reads only the newest dialog's field.
    inputField = new EditText( activity );
    inputField.setSingleLine();
    inputField.setText( text );
    
    AlertDialog.Builder builder = new AlertDialog.Builder( activity ).setTitle( title ).setView( inputField );
    if ( message != null )
      builder.setMessage( message );
    // This dialog never has a neutral button.
    return setButtons( builder, positiveLabel, positiveListener, null, null, negativeLabel, negativeListener ).show();
  }
  
  /**
   * A message, when given, shows instead of the list.
   */
  public static AlertDialog showListDialog( Activity activity, CharSequence title, CharSequence message, ListAdapter adapter, DialogInterface.OnClickListener itemListener, CharSequence positiveLabel, DialogInterface.OnClickListener positiveListener, CharSequence neutralLabel, DialogInterface.OnClickListener neutralListener, CharSequence negativeLabel, DialogInterface.OnClickListener negativeListener )
  {
    AlertDialog.Builder builder = new AlertDialog.Builder( activity ).setTitle( title );
    // Message and list are exclusive: the adapter is set only when the message is null.
    if ( message != null )
      builder.setMessage( message );
    else
      builder.setAdapter( adapter, itemListener );
    return setButtons( builder, positiveLabel, positiveListener, neutralLabel, neutralListener, negativeLabel, negativeListener ).show();
  }
  
  public static AlertDialog showListDialog( Activity activity, CharSequence title, CharSequence message, CharSequence[] items, CharSequence positiveLabel, DialogInterface.OnClickListener positiveListener, CharSequence neutralLabel, DialogInterface.OnClickListener neutralListener, CharSequence negativeLabel, DialogInterface.OnClickListener negativeListener )
  {
    AlertDialog.Builder builder = new AlertDialog.Builder( activity ).setTitle( title );
    // Same exclusivity as above; the items get no click listener here, so they are shown for
    // reading only.
    if ( message != null )
      builder.setMessage( message );
    else
      builder.setItems( items, null );
    return setButtons( builder, positiveLabel, positiveListener, neutralLabel, neutralListener, negativeLabel, negativeListener ).show();
  }
  
  public static AlertDialog showConfirmDialog( Activity activity, CharSequence title, CharSequence message, CharSequence positiveLabel, DialogInterface.OnClickListener positiveListener, CharSequence negativeLabel, DialogInterface.OnClickListener negativeListener )
  {
    AlertDialog.Builder builder = new AlertDialog.Builder( activity ).setTitle( title ).setMessage( message );
    return setButtons( builder, positiveLabel, positiveListener, null, null, negativeLabel, negativeListener ).show();
  }
  
  public static AlertDialog showInfoDialog( Activity activity, CharSequence title, CharSequence message )
  {
    // OK with a null listener just closes the dialog.
    return new AlertDialog.Builder( activity ).setTitle( title ).setMessage( message ).setPositiveButton( android.R.string.ok, null ).show();
  }
  
  /**
   * Shows the string resource named "help_" + topic.
   */
  public static AlertDialog showHelp( Activity activity, Context context, String topic )
  {
    // getIdentifier returns 0 for an unknown topic and getString(0) then throws, so the topic must
    // name an existing string resource.
    int id = context.getResources().getIdentifier( "help_" + topic, "string", context.getPackageName() );
    return showInfoDialog( activity, "Help", context.getString( id ) );
  }
  
  public static void showToast( Activity activity, CharSequence text )
  {
    // Defaults to LENGTH_SHORT; the int overloads take a string resource id instead of text.
    showToast( activity, text, Toast.LENGTH_SHORT );
  }
  
  public static void showToast( Activity activity, CharSequence text, int duration )
  {
    Toast.makeText( activity, text, duration ).show();
  }
  
  public static void showToast( Activity activity, int resId )
  {
    showToast( activity, resId, Toast.LENGTH_SHORT );
  }
  
  public static void showToast( Activity activity, int resId, int duration )
  {
    Toast.makeText( activity, resId, duration ).show();
  }
  
  public static boolean canSendSms( Context context )
  {
    // Checks the telephony feature only, not whether an SMS app is installed.
    return context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEPHONY );
  }
  
  public static boolean hasCompass( Context context )
  {
    // getDefaultSensor returns null when the device has no orientation sensor.
    return ( (SensorManager) context.getSystemService( Context.SENSOR_SERVICE ) ).getDefaultSensor( Sensor.TYPE_ORIENTATION ) != null;
  }
  
  public static Intent buildShareIntent( String subject, String text )
  {
    Intent intent = new Intent( Intent.ACTION_SEND );
    intent.setType( "text/plain" );
    intent.putExtra( Intent.EXTRA_SUBJECT, subject );
    intent.putExtra( Intent.EXTRA_TEXT, text );
    return intent;
  }
  
  /**
   * A chooser of the activities for the intent, leaving out those whose package contains an
   * excluded word. With none left the intent itself comes back, which resolves to nothing when no
   * app at all handles it.
   */
  public static Intent wrapChooserIntent( Context context, Intent intent, String[] excluded, String title )
  {
    List<Intent> targets = new ArrayList<Intent>();
    // Exclusion matches by substring: an excluded word "mail" drops every package whose name
    // contains it.
    for ( ResolveInfo info : context.getPackageManager().queryIntentActivities( intent, 0 ) )
    {
      String packageName = info.activityInfo.packageName;
      boolean keep = true;
      for ( String word : excluded )
        if ( packageName.contains( word ) )
          keep = false;
      // Each kept target is a copy of the intent pinned to one package, so the caller's intent is
      // left unchanged.
      if ( keep )
        targets.add( new Intent( intent ).setPackage( packageName ) );
    }
    
    if ( targets.isEmpty() )
      return intent;
    
    // The first target becomes the chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS,
    // so every kept target is offered.
    Intent chooser = Intent.createChooser( targets.remove( 0 ), title );
    chooser.putExtra( Intent.EXTRA_INITIAL_INTENTS, targets.toArray( new Parcelable[ 0 ] ) );
    return chooser;
  }
  
  public static String encodeLabel( String label )
  {
    // Percent-encodes the label for use inside a URL, so a space becomes %20.
    return Uri.encode( label );
  }
  
  /**
   * Opens the SMS app on the number with the text; false when no app takes it.
   */
  public static boolean launchShare( Activity activity, Context context, String number, String text )
  {
    // The number goes into the smsto: URI and the text into the sms_body extra.
    Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "smsto:" + number ) );
    intent.putExtra( "sms_body", text );
    // Checked first because startActivity throws ActivityNotFoundException when nothing handles
    // the intent.
    if ( intent.resolveActivity( context.getPackageManager() ) == null )
      return false;
    activity.startActivity( intent );
    return true;
  }
  
  public static boolean copyToClipboard( Activity activity, CharSequence label, CharSequence text )
  {
    ( (ClipboardManager) activity.getSystemService( Context.CLIPBOARD_SERVICE ) ).setPrimaryClip( ClipData.newPlainText( label, text ) );
    // Returns true in every case; there is no failure path here.
    return true;
  }
  
  /**
   * The dialog-styled window takes the full width.
   */
  public static void setupActivityWindow( Activity activity )
  {
    // setAttributes must follow the change so the window applies the new width.
    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    activity.getWindow().setAttributes( params );
  }
  
  public static void showKeyboard( Activity activity, View view )
  {
    // Focus comes first because showSoftInput acts on the focused view.
    view.requestFocus();
    ( (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE ) ).showSoftInput( view, InputMethodManager.SHOW_IMPLICIT );
  }
  
  /**
   * Uses the view's window token, so the view must be attached to a window.
   */
  public static void hideKeyboard( Context context, View view )
  {
    ( (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE ) ).hideSoftInputFromWindow( view.getWindowToken(), 0 );
  }
  
  /**
   * The distance in the unit, rounded, then the unit's name: "100 m".
   */
  public static String formatDistance( float metres, int unit )
  {
    // The unit indexes both arrays: 1500 m in unit 1 is 1500 × 0.001 = 1.5, rounded to 2, giving
    // "2 km"; an index outside 0 to 4 throws.
    return Math.round( distanceUnitFactors[ unit ] * metres ) + " " + distanceUnitNames[ unit ];
  }
  
  public static boolean isNumeric( String text )
  {
    // null counts as not numeric rather than throwing.
    if ( text == null )
      return false;
    try
    {
      // Float.parseFloat also accepts forms such as "1e3", "NaN", "Infinity" and surrounding
      // spaces, so these count as numeric too.
      Float.parseFloat( text );
      return true;
    }
    catch ( NumberFormatException e )
    {
      return false;
    }
  }
  
  /**
   * The number the text starts with, ignoring what follows it: "2.1*39" gives 2.1.
   */
  public static double parseNumber( CharSequence text )
  {
    Matcher matcher = leadingNumber.matcher( text );
    // No match, as for "km5" or "", throws NumberFormatException, which callers must handle.
    if ( ! matcher.find() )
      throw new NumberFormatException( "No number at the start of \"" + text + "\"" );
    // Any matched text parses as a double, e.g. "5." gives 5.0.
    return Double.parseDouble( matcher.group() );
  }
  
  /**
   * The mean of a list of Numbers.
   */
  public static float average( List values )
  {
    // Summed as double; every element must be a Number or the cast throws ClassCastException, and
    // an empty list gives 0 / 0 = NaN.
    double sum = 0;
    for ( Object value : values )
      sum += ( (Number) value ).doubleValue();
    return (float) ( sum / values.size() );
  }
  
  public static CharSequence repeat( String text, int count )
  {
    // A count of 0 or less gives an empty result; the StringBuilder is returned as is, so callers
    // call toString when they need a String.
    StringBuilder builder = new StringBuilder();
    for ( int i = 0; i < count; i++ )
      builder.append( text );
    return builder;
  }
  
  /**
   * Lists the folder's entries, folders first with a trailing "/" and "../" to go up. When
   * foldersOnly, only folders are listed and the Select button picks the folder shown.
   */
  public static AlertDialog showFileChooser( Activity activity, File folder, int fileType, boolean foldersOnly, FileSelectionListener listener )
  {
    List<String> names = new ArrayList<String>();
    // Only a folder with a parent gets "../", so the file system root has none.
    if ( folder.getParentFile() != null )
      names.add( "../" );
    // listFiles is null when the folder can't be read or isn't a folder, which leaves only "../"
    // in the list.
    File[] files = folder.listFiles();
    if ( files != null )
      for ( File file : files )
      {
        if ( file.isDirectory() )
          names.add( file.getName() + "/" );
        else if ( ! foldersOnly )
          names.add( file.getName() );
      }
    Collections.sort( names, new FilePathComparator() );
    
    CharSequence[] items = names.toArray( new CharSequence[ 0 ] );
    // One listener serves both item taps and the Select button, given the folder, the same items
    // array and the mode.
    FileChooserListener chooserListener = new FileChooserListener( activity, folder, items, fileType, foldersOnly, listener );
    AlertDialog.Builder builder = new AlertDialog.Builder( activity ).setTitle( folder.getPath() ).setItems( items, chooserListener );
    // Only folder mode gets a Select button.
    if ( foldersOnly )
      builder.setPositiveButton( "Select", chooserListener );
    return builder.show();
  }
}
