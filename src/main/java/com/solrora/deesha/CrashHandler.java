/*
 * Logs an uncaught exception's full stack trace under the tag DeeshaService, then passes it to the
 * default handler found at construction, so the process still ends as usual.
 */
package com.solrora.deesha;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
  final Context context;
  // the default handler before any CrashHandler, which ends the process as usual
  final Thread.UncaughtExceptionHandler previous;
  
  CrashHandler( Context context )
  {
    this.context = context;
    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
    // If the current default handler is itself a CrashHandler, its saved handler is taken instead,
    // so handlers never chain and each crash is logged once.
    previous = current instanceof CrashHandler ? ( (CrashHandler) current ).previous : current;
  }
  
  @Override
  public void uncaughtException ( Thread thread, Throwable t )
  {
    StringWriter errors = new StringWriter();
    t.printStackTrace( new PrintWriter( errors ) );
    Log.e( "DeeshaService", errors.toString() );
    if ( previous != null )
      previous.uncaughtException( thread, t );
  }
}
