/*
 * Wraps a default-factory SSL socket behind integer status codes for one TLS connection. The
 * constructor creates an unconnected socket, and connect must succeed before read, write or the
 * shutdown methods can do useful work. Each method catches its own exceptions and either maps them
 * to the status constants or ignores them.
 */
package com.ixbera.foobar2000;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SecureSocket {

	static final int statusOK = 0; // success
	static final int statusError = -1; // -1 on error
	static final int statusTimeout = -2; // -2 on timeout
	static final int statusErrorConnecting = -3; // we cant connect
	
	
	SecureSocket() {
		try {
			SocketFactory sf = SSLSocketFactory.getDefault();
			mSocket = (SSLSocket) sf.createSocket();
	
		} catch (Exception e) {
		}
	}

	int connect(String hostname, int port)
	{
		int result = statusError;
		
		if (mSocket != null)
		{
			try
			{
				SocketAddress socketAddress = new InetSocketAddress( hostname, port );
				mSocket.connect(socketAddress);
				
				HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
		        // getSession runs the TLS handshake if it has not run yet, and verify then checks
		        // the peer certificate against hostname. A failed check leaves result at
		        // statusError.
		        SSLSession s = mSocket.getSession();
		        boolean verified = hv.verify(hostname,s);
		        if (verified)
		        {
		        	result = statusOK;
		        }
			}
			catch (SocketTimeoutException e)
			{
				result = statusTimeout;
			}
			catch (Exception e)
			{
				result = statusErrorConnecting;
			}
		}

		
		return result;
	}

	void close()
	{
		try {
			mSocket.close();
		} catch (Exception e) {
		}
		
	}

	int read( byte[] buf )
	{
		int result = statusTimeout;
		
		try
		{
			// This blocks until data arrives or the setTimeout limit passes, and returns the
			// number of bytes read.
			result = mSocket.getInputStream().read(buf);
		}
		catch (SocketTimeoutException e)
		{
			result = statusTimeout;
		}
		catch (Exception e)
		{
			result = statusError;
		}

		
		return result;	
	}
	
	int write( byte[] buf )
	{
		int result = statusTimeout;
		
		try
		{
			mSocket.getOutputStream().write(buf);
			// OutputStream.write either sends the whole array or throws, so success reports
			// buf.length.
			result = buf.length;
		}
		catch (SocketTimeoutException e)
		{
			result = statusTimeout;
		}
		catch (Exception e)
		{
			result = statusError;
		}
		
		return result;
	}

	void doneReading()
	{
		try
		{
			mSocket.shutdownInput();
		}
		catch (Exception e)
		{

		}
	}
	
	void doneWriting()
	{
		try
		{
			mSocket.shutdownOutput();
		}
		catch (Exception e)
		{
			
		}
		
	}

	void setTimeout(double timeout)
	{
		try
		{
			// This converts seconds to rounded milliseconds, so 2.5 gives 2500. A positive timeout
			// such as 0.0004 rounds to 0, which setSoTimeout treats as waiting forever, so it is
			// raised to 1.
			int millis = (int)Math.rint(timeout * 1000.0);
			if (timeout > 0 && millis == 0) millis = 1;
			mSocket.setSoTimeout(millis);
		}
		catch (Exception e)
		{

		}
	}
	
	private SSLSocket mSocket = null;
}
