/*
 * Request whose body is one get_applications element; response records named "application" are
 * read under response/operation/result/data/application/.
 */
package BriteTix;

public class GetApplicationsRequest extends ApiRequest
{
  @Override
  public String getRequestBody()
  {
    return "\t<get_applications/>";
  }
  
  @Override
  public ResponseShape getResponseParser()
  {
    return new ResponseShape().setRecordPath("response/operation/result/data/application/").setRecordName("application");
  }
}
