package BriteTix;

/**
 * Get a list of history blocks for the approval history for a
 * purchasing document.
 */
public class ApprovalHistoryRequest extends ApiRequest
{
   /**
    * {@inheritDoc}
    */
   @Override
   public String buildXml() throws ServiceException
   {
      //obtain the docid from the first object in the supplied criteria list
      docId = CriteriaHelper.getValue( ( Criteria )context.getCriteria().first(), "document_docid" );

      //build the operate message body
      return StringUtil.format
      (
         "        <getApprovalHistory>\n" +
         "        <module>purchasing</module>\n" +
         "        <docid>{0}</docid>\n" +
         "        </getApprovalHistory>",
         new String[]{ docId }
      );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResponseShape getResponseShape()
   {
      // The path ends with a slash so that child element names can be appended directly to form
      // field paths.
      return new ResponseShape().setTableName( "poapprovalhistory" ).setPath( "/response/operation/result/data/poapprovalhistory/" );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void populateParams( UpdateSink aParams )
   throws ServiceException
   {
      // The name set here is "Document_docid", while buildXml reads "document_docid"; docId is
      // only filled once buildXml has run.
      aParams.set( "Document_docid", docId );
      query.pushRecord();
   }

   //-------------------------------------------------------------------------------
   //  Private data
   //-------------------------------------------------------------------------------
   private String docId;
}
