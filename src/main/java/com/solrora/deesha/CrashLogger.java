package com.solrora.deesha;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

class CrashLogger implements Thread.UncaughtExceptionHandler
{
  final DeeshaService service;
  
  CrashLogger( DeeshaService service )
  {
    this.service = service;
  }
  
  @Override
  public void uncaughtException ( Thread thread, Throwable t )
  {
    StringWriter errors = new StringWriter();
    t.printStackTrace( new PrintWriter( errors ) );
    Log.e( "DeeshaService", errors.toString() );
  }
}
