/*
 * Tracks one gamepad or joystick and forwards its buttons, sticks, d-pad and triggers to
 * SdkManager callbacks. register hooks the class into device add, change and remove notifications.
 * Callers then pass key and generic motion events to onKeyDown, onKeyUp and
 * dispatchGenericMotionEvent, which all return false until register has run. Any handled input
 * marks its device as the connected one and reports it once through onGamepadState. Removing or
 * changing that device, or calling unregister, reports it as disconnected.
 */
package com.solmera.sdk.gamepad;

import android.app.Activity;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solmera.sdk.SdkManager;

public class Gamepad implements InputManagerCompat.InputDeviceListener
{
	/**
	 * Id of the device last reported as connected, or -1 when none is. Only one device is tracked
	 * at a time.
	 */
	private int mDeviceId = -1;
	private String mDeviceName = "";

	public void register( Activity activity )
	{
		mInputManager = InputManagerCompat.Factory.getInputManager( activity );
		mInputManager.registerInputDeviceListener( this, null );
	}

	public void unregister()
	{
		// Reports the tracked device as disconnected before the listener is dropped, so every
		// connected report gets a matching false state.
		if ( -1 != mDeviceId )
			onDeviceDisconnected( mDeviceId );

		// Calling unregister without register still runs the disconnect step, then stops here.
		if ( null == mInputManager )
			return;
		mInputManager.unregisterInputDeviceListener( this );
		mInputManager = null;
	}

	/**
	 * Maps each supported key code to its SdkManager callback and returns false for other keys, so
	 * the caller can leave them to the system.
	 */
	private boolean onKeyState( int keyCode, boolean pressed )
	{
		switch ( keyCode )
		{
		case KeyEvent.KEYCODE_BUTTON_A:
			SdkManager.onKeyA( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_B:
			SdkManager.onKeyB( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_X:
			SdkManager.onKeyX( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_Y:
			SdkManager.onKeyY( pressed );
			return true;
		case KeyEvent.KEYCODE_BACK:
			SdkManager.onKeyBack( pressed );
			return true;
		case KeyEvent.KEYCODE_MENU:
			SdkManager.onKeyMenu( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_START:
			SdkManager.onKeyStart( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			SdkManager.onKeySelect( pressed );
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			SdkManager.onKeyUp( pressed );
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			SdkManager.onKeyDown( pressed );
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			SdkManager.onKeyLeft( pressed );
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			SdkManager.onKeyRight( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_L1:
			SdkManager.onKeyLB( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_R1:
			SdkManager.onKeyRB( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			SdkManager.onKeyThumbL( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			SdkManager.onKeyThumbR( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_L2:
			SdkManager.onKeyLT( pressed );
			return true;
		case KeyEvent.KEYCODE_BUTTON_R2:
			SdkManager.onKeyRT( pressed );
			return true;
		default:
			SdkManager.log( " " + keyCode + " " + pressed );
		}
		return false;
	}

	private boolean isGamepadDevice( InputEvent event )
	{
		// The whole SOURCE_GAMEPAD bit mask must be present, so a source that has only some of
		// those bits fails.
		if ( ( event.getSource() & InputDevice.SOURCE_GAMEPAD ) != InputDevice.SOURCE_GAMEPAD )
			return false;
		return true;
	}

	private boolean isJoystickDevice( InputEvent event )
	{
		if ( ( event.getSource() & InputDevice.SOURCE_JOYSTICK ) != InputDevice.SOURCE_JOYSTICK )
			return false;
		return true;
	}

	private void onDeviceConnected( int deviceId )
	{
		// Repeat events from the tracked device return here, so onGamepadState fires once per
		// connection.
		if ( mDeviceId == deviceId )
			return;
		mDeviceId = deviceId;
		// A new id replaces the tracked one without sending a disconnect report for the old
		// device.
		InputDevice device = InputDevice.getDevice( deviceId );
		mDeviceName = device.getName();
		SdkManager.onGamepadState( "BT", mDeviceName, true );
	}

	private void onDeviceDisconnected( int deviceId )
	{
		if ( deviceId != mDeviceId )
			return;
		mDeviceId = -1;
		SdkManager.onGamepadState( "BT", mDeviceName, false );
	}

	//  InputDeviceListener
	@Override
	public void onInputDeviceAdded( int deviceId )
	{
		SdkManager.log( "onInputDeviceAdded " + deviceId );
		onDeviceConnected( deviceId );
	}

	@Override
	public void onInputDeviceChanged( int deviceId )
	{
		SdkManager.log( "onInputDeviceChanged " + deviceId );
		// A changed device is treated as disconnected, and its next handled input connects it
		// again.
		onDeviceDisconnected( deviceId );
	}

	@Override
	public void onInputDeviceRemoved( int deviceId )
	{
		SdkManager.log( "onInputDeviceRemoved " + deviceId );
		onDeviceDisconnected( deviceId );
	}

	//  InputDeviceListener end

	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( null == mInputManager )
			return false;
		// Key events with no device id (-1) are left unhandled.
		if ( -1 == event.getDeviceId() )
			return false;
		if ( !onKeyState( keyCode, true ) )
			return false;
		// The device is recorded only after its key is recognised, so unmapped keys never mark a
		// connection.
		onDeviceConnected( event.getDeviceId() );
		return true;
	}

	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		if ( null == mInputManager )
			return false;
		if ( -1 == event.getDeviceId() )
			return false;
		if ( !onKeyState( keyCode, false ) )
			return false;
		onDeviceConnected( event.getDeviceId() );
		return true;
	}

	/**
	 * Returns the axis value, or 0 when the value lies within the device's flat zone or the device
	 * has no range for this axis on this source. A historyPos below 0 reads the current sample.
	 * Example: with flat 0.1, a reading of 0.05 gives 0 and a reading of -0.3 gives -0.3.
	 */
	private static float getCenteredAxis( MotionEvent event, InputDevice device, int axis, int historyPos )
	{
		final InputDevice.MotionRange	range = device.getMotionRange(axis, event.getSource());

		if ( null != range )
		{
			final float 	flat = range.getFlat();
			final float 	value = ( historyPos < 0 ) ? event.getAxisValue( axis ) : event.getHistoricalAxisValue( axis, historyPos );

			if ( Math.abs( value ) > flat )
			{
				return value;
			}
		}
		return 0;
	}

	private void processJoystickInput( MotionEvent event, int historyPos )
	{
		InputDevice device = event.getDevice();

		// Left stick
		{
			float x1 = getCenteredAxis( event, device, MotionEvent.AXIS_X, historyPos );
			float y1 = getCenteredAxis( event, device, MotionEvent.AXIS_Y, historyPos );
			SdkManager.onRockerLeft( x1, y1 );
		}

		// The hat axes drive the d-pad: negative Y is up and positive Y is down. All four states
		// are sent on every sample, so a release is reported when the hat recentres. A device
		// without hat axes sends its d-pad as keys, which these samples leave alone.
		if ( null != device.getMotionRange( MotionEvent.AXIS_HAT_X, event.getSource() ) )
		{
			float dpadx = getCenteredAxis( event, device, MotionEvent.AXIS_HAT_X, historyPos );
			float dpady = getCenteredAxis( event, device, MotionEvent.AXIS_HAT_Y, historyPos );
			SdkManager.onKeyUp( dpady < 0 );
			SdkManager.onKeyDown( dpady > 0 );
			SdkManager.onKeyLeft( dpadx < 0 );
			SdkManager.onKeyRight( dpadx > 0 );
		}

		// Right stick
		{
			float rx = getCenteredAxis( event, device, MotionEvent.AXIS_Z, historyPos );
			float ry = getCenteredAxis( event, device, MotionEvent.AXIS_RZ, historyPos );

			SdkManager.onRockerRight( rx, ry );
		}

		// Triggers reported as brake / gas axes
		{
			// Any trigger value beyond the flat zone counts as pressed. A trigger without its axis
			// is sent as a key, which these samples leave alone.
			if ( null != device.getMotionRange( MotionEvent.AXIS_BRAKE, event.getSource() ) )
				SdkManager.onKeyLT( getCenteredAxis( event, device, MotionEvent.AXIS_BRAKE, historyPos ) > 0 );
			if ( null != device.getMotionRange( MotionEvent.AXIS_GAS, event.getSource() ) )
				SdkManager.onKeyRT( getCenteredAxis( event, device, MotionEvent.AXIS_GAS, historyPos ) > 0 );
		}
	}

	public boolean dispatchGenericMotionEvent( MotionEvent event )
	{
		if ( null == mInputManager )
			return false;
		// Gamepad sources pass with any action, while joystick-only sources pass only on
		// ACTION_MOVE.
		if ( !isGamepadDevice( event ) )
		{
			if ( !isJoystickDevice( event ) )
				return false;
			// only listen AXIS
			if ( event.getAction() != MotionEvent.ACTION_MOVE )
				return false;
		}

		onDeviceConnected( event.getDeviceId() );

		// Batched historical samples are replayed oldest first, before the current one, so each
		// intermediate stick position reaches the callbacks in order.
		int historySize = event.getHistorySize();
		for ( int i = 0; i < historySize; i++ )
		{
			processJoystickInput( event, i );
		}

		processJoystickInput( event, -1 );
		return true;
	}

	/**
	 * Set by register and cleared by unregister. While it is null, every input entry point returns
	 * false.
	 */
	InputManagerCompat mInputManager;
}
