/*
 * Kind of comms request that each subclass passes to the CommsRequest constructor.
 */
package app.task.requests;

public enum RequestType
{
  Request,
  Upload,
  Download
}
