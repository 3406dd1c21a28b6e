/*
 * Collects the fields of one client event through chained setters and passes them to
 * LoggingService's detailed logClientEvent when send is called. Each setter returns the builder
 * itself. send writes a debug line first and then hands off to the service, which queues the
 * network call in the background.
 */
package com.prirerex.Android.logging;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class LoggingServiceParameterBuilder
{
  private String _entityId;
  private LoggingService.ClientEvent _event;
  private LoggingService.ClientEventErrorType _errorType;
  /**
   * No setter exists for these four fields, so they are always null and getKeyValuePairsString
   * drops them.
   */
  private String _integratorId = null;
  private String _articleId = null;
  private String _responseSizeExpected = null;
  private String _responseSizeActual = null;
  /**
   * The default is empty rather than null, so a "message=" pair is sent unless setMessage(null) is
   * called.
   */
  private String _message = "";
  private LoggingService.ClientEventUnderlyingReason _reason;
  private LoggingService _service;
  private LoggingService.ClientEventPayload _payload;

  public LoggingServiceParameterBuilder(LoggingService loggingService)
  {
    _service = loggingService;
  }

  public LoggingServiceParameterBuilder setEntityId(String id)
  {
    _entityId = id;
    return this;
  }

  public LoggingServiceParameterBuilder setClientEvent(LoggingService.ClientEvent event)
  {
    _event = event;
    return this;
  }

  public LoggingServiceParameterBuilder setClientEventErrorType(LoggingService.ClientEventErrorType errorType)
  {
    _errorType = errorType;
    return this;
  }

  public LoggingServiceParameterBuilder setMessage(String message)
  {
    _message = message;
    return this;
  }

  public LoggingServiceParameterBuilder setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason reason)
  {
    _reason = reason;
    return this;
  }

  public LoggingServiceParameterBuilder setPayload(LoggingService.ClientEventPayload payload)
  {
    _payload = payload;
    return this;
  }

  /**
   * The builder is not reset, so each call queues another event with the same fields.
   */
  public void send()
  {
    DpsLog.d(DpsLogCategory.LOGGING, "entityId: " + _entityId
        + " _event: " + _event
        + " _errorType: " + _errorType
        + " _integratorId: " + _integratorId
        + " _articleId: " + _articleId
        + " _responseSizeExpected: " + _responseSizeExpected
        + " _responseSizeActual: " + _responseSizeActual
        + "_message: " + _message
        + " _reason: " + _reason
        + " _payload: " + _payload);
    _service.logClientEvent(_entityId, _event, _errorType, _integratorId, _articleId, _responseSizeExpected, _responseSizeActual, _message, _reason, _payload);
  }
}
