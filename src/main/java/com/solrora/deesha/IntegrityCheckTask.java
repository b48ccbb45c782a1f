package com.solrora.deesha;

class IntegrityCheckTask implements Runnable
{
  final DeeshaService service;
  
  IntegrityCheckTask( DeeshaService service )
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    // Check for distribution integrity, and quit silently if integrity is compromised
    if ( ! service.getString( R.string.app_name ).equals( String.valueOf( AppUtils.expectedName ) ) && (int) ( Math.random() * 10 ) == 0 )
    {
      // Clear preferences and stop service
      DeeshaService.prefsEditor.clear().commit();
      service.stopSelf();
      android.os.Process.killProcess( android.os.Process.myPid() );
    }
    
    // Retry in 15 seconds
    else if ( ! service.getString( R.string.app_name ).equals( String.valueOf( AppUtils.expectedName ) ) )
      service.delayHandler.postDelayed( service.delayedTask, 15000l );
  }
}
