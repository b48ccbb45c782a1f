package com.solrora.deesha;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
  final Context context;
  
  CrashHandler( Context context )
  {
    this.context = context;
  }
  
  @Override
  public void uncaughtException ( Thread thread, Throwable t )
  {
    StringWriter errors = new StringWriter();
    t.printStackTrace( new PrintWriter( errors ) );
    Log.e( "DeeshaService", errors.toString() );
  }
}
