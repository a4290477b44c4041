/*
 * Decides whether a field path may be used for a named entity by checking the path against a fixed
 * table of forbidden fragments. The static initializer fills the table once, at class load,
 * through addRule, which stores each uppercased entity name with its own list of fragments.
 * isAllowed then uppercases the incoming entity name, looks up that list, and rejects the path if
 * any fragment occurs anywhere inside it. Entities with no entry are allowed, and so are calls
 * with a null entity or field name. Nothing outside this class writes to the table.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class TxnFieldRules {
    /**
     * Keys are always uppercased entity names, which makes lookups case-insensitive, and values
     * are fragment lists. Hashtable is synchronized, and after static initialization the table is
     * only read.
     */
    private static final Hashtable<String, ArrayList<String>> rulesByType = new Hashtable();

    /**
     * Registers the forbidden fragments for one entity. A second call for a name that uppercases
     * to the same key replaces the earlier list instead of merging with it, so every fragment for
     * an entity must be given in a single call.
     */
    private static void addRule(String type, String... fieldPathPrefixes) {
        // Copying the varargs array into a fresh ArrayList means the stored list does not depend
        // on the array passed in, even when one array is shared by many entities in the static
        // block.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(fieldPathPrefixes));
        // This uppercasing must match the uppercasing in isAllowed. For example, "Account" is
        // stored as "ACCOUNT" and is found again for "account" or "ACCOUNT".
        rulesByType.put(type.toUpperCase(), list);
    }

    // A field path is rejected when it contains any fragment registered for the entity (case-insensitive entity lookup).
    public static boolean isAllowed(String entityName, String fieldName, String fieldPath) {
        // A null entity or field name short-circuits to allowed before any lookup, so no rule can
        // reject it.
        if (entityName == null || fieldName == null) {
            return true;
        } else {
            // Only the entity name is uppercased. The fragment match below stays case-sensitive,
            // so "Name" inside "lastName" does not match the Employee fragment "name".
            ArrayList<String> list = rulesByType.get(entityName.toUpperCase());
            // Unknown entities have no restrictions at all, and any path is allowed for them,
            // including a null one.
            if (list == null) {
                return true;
            } else {
                // Matching is by substring anywhere in the path, not by prefix or equality, and
                // the loop returns on the first hit. For Account, "requireDimensions.location"
                // contains "requireDimensions." and yields false. "requireDimensions" without the
                // dot yields true, because the fragment's trailing dot is not present.
                for(String rule : list) {
                    // fieldPath must be non-null here because contains is called on it. A null
                    // path for a registered entity throws NullPointerException.
                    if (fieldPath.contains(rule)) {
                        return false;
                    }
                }
                // This is reached only when no fragment occurs in the path, for example Account
                // with "title".
                return true;
            }
        }
    }

    static {
        // Fragments ending in a dot block a whole nested object: for Account, "requireDimensions."
        // rejects every sub-field such as "requireDimensions.department". "normalBalance" is a
        // plain name, and it also rejects any longer path containing it.
        addRule("Account","requireDimensions.","normalBalance");
        addRule("StatisticalAccount","requireDimensions.","normalBalance");

        // One fragment array is shared by each sales-style document entity in the following block.
        // Because addRule copies it, reassigning arrType afterwards leaves those entries
        // unchanged.
        String[] arrType = new String[] {"attachment.href","attachment.id","attachment.key"};

        addRule("DocumentSalesdetaildocument",arrType);
        addRule("DocumentSalesDetailOrder",arrType);
        addRule("DocumentSalesReturn",arrType);
        addRule("DocumentSalesdocumentdetail",arrType);
        addRule("DocumentShipper",arrType);
        addRule("DocumentSalesCreditMemo",arrType);
        addRule("DocumentSalesOrder",arrType);
        addRule("DocumentSalesQuote",arrType);
        addRule("DocumentSalesInvoice",arrType);
        addRule("DocumentSalesdocument",arrType);
        addRule("DocumentContracttransaction",arrType);

        // Warehouse-style document entities get the attachment fragments plus the warehouse ones.
        // So "warehouse.id" is rejected for "Document" but allowed for the sales entities
        // registered above.
        arrType = new String[] {"warehouse.defaultWarehouse","warehouse.href","warehouse.id","warehouse.key","attachment.href","attachment.id","attachment.key"};

        addRule("Document",arrType);
        addRule("DocumentAdjustmentDecreaseValue",arrType);
        addRule("DocumentAdjustmentIncreaseValue",arrType);
        addRule("DocumentAdjustmentDecrease",arrType);
        addRule("DocumentAdjustmentIncrease",arrType);
        addRule("DocumentBeginningBalance",arrType);
        addRule("DocumentInventoryTransferIn",arrType);
        addRule("DocumentInventoryTransferOut",arrType);
        addRule("DocumentTestingTemplate",arrType);

        // Only the two named audit timestamps are blocked for these purchasing documents. So
        // "audit.createdBy" is still allowed here, unlike for entities registered with the broader
        // "audit." fragment.
        arrType = new String[] {"audit.createdDateTime","audit.modifiedDateTime","attachment.href","attachment.id","attachment.key"};

        addRule("DocumentVendorInvoice",arrType);
        addRule("DocumentPOReceiver",arrType);
        addRule("DocumentPurchaseOrder",arrType);
        addRule("DocumentPurchaseRequisition",arrType);
        addRule("DocumentSalesInvoiceWeee",arrType);
        addRule("DocumentAPInvoice",arrType);

        // "shipByDate" has no trailing dot, so it blocks both the field itself and any longer path
        // that merely contains it.
        arrType = new String[] {"shipByDate"};

        addRule("DocumentLineVendorInvoice",arrType);
        addRule("DocumentLineSalesInvoiceWeee",arrType);
        addRule("DocumentLinePurchaseRequisition",arrType);
        addRule("DocumentLinePurchaseOrder",arrType);
        addRule("DocumentLineAPInvoice",arrType);

        // "subtotals" rejects the field itself and any deeper path such as "subtotals.amount" for
        // these recurring documents.
        arrType = new String[] {"subtotals"};

        addRule("RecurringDocumentAPInvoice",arrType);
        addRule("RecurringDocumentPurchaseOrder",arrType);
        addRule("RecurringDocumentPurchaseRequisition",arrType);
        addRule("RecurringDocumentSalesInvoiceWeee",arrType);
        addRule("RecurringDocumentVendorInvoice",arrType);
        addRule("RecurringDocumentPOReceiver",arrType);

        // From here on, entities get individual fragment lists that mix dotted and plain
        // fragments. Each list must be complete for its entity, because a repeat call would
        // replace it.
        addRule("AuditHistory","changeDetails.","changeSource.actionPerformed","changeSource.source");
        addRule("ExpenseToApprove","employeeContact.","reclassificationNotes");
        addRule("TxnDefinitionEntitySettingDetail","documentTemplate.","audit.");
        addRule("TxnDefinitionCogsGlDetail","glAccount.");
        addRule("CreditCardTxnLine","baseLocation.","totalTxnAmount");
        addRule("EmployeeExpense","employeeContact.","reclassificationNotes");
        // Short fragments match widely: for Permission, "permissionGroup.name" is rejected by both
        // "permissionGroup" and "name".
        addRule("Permission","name","permissionGroup","allowedAccessRights");
        addRule("RecurringBillLine","audit.","totalTxnAmount","form1099.","status","accountLabel.","overrideOffsetGLAccount.","dimensions.class.",
                "dimensions.department.","dimensions.location.","dimensions.contract.","dimensions.vendor.","dimensions.warehouse.");
        addRule("BillingTemplateLine","audit.","totalTxnAmount","status","contractBillingTemplate.");
        addRule("FundsTransferLine","lineNumber");
        // Employee rejects any path containing lowercase "name", such as "manager.name".
        // "lastName" passes because the matching is case-sensitive.
        addRule("Employee","name");
        addRule("Item","attachment.id");
        addRule("PaymentProvider","location.id", "location.key", "location.href");
        addRule("ReportingAccountMap","status");
        addRule("ContractMeaAllocation","treatmentOfOpenRevenue","contract.name");
        addRule("Expense","calculatedExpense2PostingType", "deferredExpenseGLAccount.", "expenseAccrualGLAccount.", "recognizedExpenseGLAccount.");
        addRule("Bill","billBackTemplate.");
        addRule("TaxDetail","glAccount.","taxAuthority.");
        addRule("Cycle","audit.");
        addRule("EmployeeExpenseAdjustmentLine","reimbursementCurrency","baseCurrency","dimensions.class.","dimensions.workOrder.","dimensions.warehouse.","audit.createdByUser.",
                "audit.modifiedByUser.","dimensions.contract.","dimensions.employee.");
        addRule("ExpenseToApproveLine","reimbursementCurrency","baseCurrency","audit.createdBy","audit.modifiedBy","dimensions.class.","dimensions.workOrder.",
                "dimensions.contract.","dimensions.warehouse.","dimensions.employee.");
        addRule("VendorGroup","isDimensionStructure");
        addRule("AdvanceLine","accountLabel.","baseLocation.","dimensions.class.","dimensions.contract.","dimensions.warehouse.","dimensions.vendor.");
        addRule("CreditCardFee","currency.","creditCardAccount.");
        addRule("RecurringInvoiceLine","offsetGLAccount.","status","totalTxnAmount","dimensions.class.","dimensions.department.","dimensions.location.","dimensions.workOrder.","dimensions.customer.","dimensions.warehouse.");
        addRule("ProjectContractBillingInvoiceDetail","orderEntryDocument.");
        addRule("BillLine","baseLocation.","vendor.","totalTxnAmount","billAmount","hasForm1099");
        addRule("CreditCardFeeLine","baseLocation.","totalTxnAmount");
        addRule("DepositDetail","audit.","status");
        addRule("ItemWarehouseInventory","audit.");
        addRule("ContractLine","contract.termType","contract.endDate");

        // CheckingAccount lists both "restrictions.locations" and "restrictions.". The broader
        // fragment already rejects every path the narrower one does, so the outcome depends only
        // on the broader one.
        addRule("CheckingAccount","restrictions.locations","checkPrinting.disablePrinting","accounting.disableInterEntityTransfer","restrictions.");
        addRule("TimesheetLine","nonBillableNonUtilizedGLAccount.","billableUtilizedGLAccount.","statisticalJournal.","billableNonUtilizedGLAccount.","nonBillableUtilizedGLAccount.",
                "dimensions.customer.", "dimensions.item.","dimensions.task.","dimensions.department.","dimensions.contract.","dimensions.warehouse.");
        addRule("UnitOfMeasureGroup","abbreviation","baseUnit");
        addRule("Journal","enableApproval");
        addRule("ItemTaxGroup", "isVATEnabled");
        addRule("BudgetDetail","currency.");
        addRule("DocumentSequence","rollover.");
        addRule("OtherReceipt","glaccountrecordno","undepositedGLAccount.","bankAccount.","arsummary","undepositedAccount.");
        addRule("ElectronicReceiptLine","baseCurrency","audit.createdBy","audit.modifiedBy","dimensions.class.","dimensions.workOrder.","dimensions.contract.","dimensions.employee.","dimensions.warehouse.");
        addRule("RecurringInvoice","schedule.scheduleEnd","currency.exchangeRate","currency.exchangeRateTypeId");
        addRule("Advance","location.");
        addRule("InvoiceLine","baseLocation.");
        addRule("AdjustmentLine","totalTxnAmount");
        addRule("CustomerGroup","isDimensionStructure");
        addRule("BankFee","bankAccount.");
        addRule("Payment","baseCurrency.amountToPay","paymentProvider.id","paymentDate","txnCurrency.amountToPay");
        addRule("UndepositedFund","audit.");
        addRule("EmployeeExpenseAdjustment","adjustmentType","attachment.","memo","reclassificationNotes","employeeContact.");
        addRule("BillingPriceListEntry","currency.");
        addRule("TimesheetToApproveLine","nonBillableNonUtilizedGLAccount.","billableUtilizedGLAccount.","statisticalJournal.","billableNonUtilizedGLAccount.","timeType.","hours.approvedNonBillable",
                "nonBillableUtilizedGLAccount.","dimensions.customer.","dimensions.item.","dimensions.task.");
        // "sso" is matched as a substring, so it rejects "sso" and also any path containing those
        // three letters, such as "ssoConfig.id".
        addRule("User","sso","trustedDevices");
        addRule("KitComponent","audit.");
        addRule("BankFeeLine","baseLocation.","totalTxnAmount","bankFee.txnType");
        addRule("OtherReceiptLine","totalTxnAmount");
        addRule("SavingsAccount","accounting.disableInterEntityTransfer","bankingCloudConnection.status","restrictions.","bankingCloudConnection.refreshStatus");
        addRule("CustomerTotal","entity.");
        addRule("RecurringBill","contract.");
        addRule("ContactVersion","contract.","priceSchedule.","contact.");
        addRule("Vendor","audit.","priceSchedule.","form1099.","billPayment.","tpar.","vendorType.","vendorRestriction","accountlabel.href");
        addRule("StockableKitDocument","attachment.id");
        addRule("CheckRun","checkingAccount.");
        addRule("ProjectResource","employee.startDate","employee.endDate");
        addRule("DepositLine","baseLocation.");
        addRule("EmployeeExpenseLine","reimbursementCurrency","baseCurrency","audit.createdBy","audit.modifiedBy","dimensions.class.","dimensions.workOrder.","dimensions.contract.",
                "dimensions.employee.","dimensions.warehouse.","transactionToReimburseConversion.exchangeRateType.");
        addRule("VendorTotal","entity.");
        addRule("TxnDefinitionApDirectGlDetail","status","warehouse.","purchasingTxnDefinition.","itemGLGroup.","location.","department.","glAccount.");
        addRule("TxnDefinitionArDirectGlDetail","status","warehouse.","itemGLGroup.","location.","department.","glAccount.");
        addRule("TxnDefinitionAdditionalGlDetail","status","glAccount.");
        addRule("AccountGroup","groupType");
        addRule("Contract","application","billinadvanceperiod","attachment.","renewalTemplate.contractTermType","renewalTemplate.termPeriod");
        addRule("JournalEntryTemplate","postingState");
        addRule("PriceList","appliesTo");
        addRule("RecurringDocumentLine","recurringStatus","dimensions.class.","dimensions.item.","dimensions.workOrder.");
        addRule("RenewalTemplate","defaultTerm.period");
        addRule("StatisticalJournal","bookType");
        addRule("CloudStorage","httpStorage.","awsStorage.enableEncryption","awsStorage.restrictFileAccess","state");
        addRule("Invoice","createAPBill");
        addRule("CustomerRefundDetail","state");
        addRule("ProjectEstimate","projectEstimateType.workflowTypes","postTo");

        addRule("File","attachment.id");
        addRule("ArAdvanceTxnLineTemplate","arAdvanceTxnTemplate.id","status","dimensions.class.","dimensions.workOrder.","dimensions.contract.","dimensions.warehouse.");
        addRule("ArAdvanceTxnTemplate","audit.createdDateTime");
        addRule("BankFileDetail","audit.modifiedDateTime");
        addRule("BankReconciliation","attachment.id");
        addRule("BankReconciliationRecord","bankReconciliation.reconciliationDate");
        addRule("BankTxnRule","location.id");
        addRule("BankTxnRuleFilter","audit.");
        addRule("BankTxnRuleGroup","audit.");
        addRule("BankTxnRuleMatch","audit.");
        addRule("BankTxnRuleSet","location.id");
        addRule("BankTxnRuleSetRunDetail","audit.modifiedDateTime");
        addRule("BankTxnRuleSetRunLog","audit.createdDateTime","audit.modifiedDateTime");
        addRule("ContactTaxGroup","isVATEnabled");
        addRule("CreditCardReconciliation","cutoffDate");
        addRule("DepartmentGroupMember","departmentGroup.id");
        addRule("DocumentLineSuppliesDetail","audit.modifiedDateTime","audit.createdBy","audit.modifiedBy");
        // Two-letter fragments like "cc" reject any path containing them, for example "accountId"
        // for this entity.
        addRule("EmailDeliveryRecord","body","cc","replyTo","bcc");
        addRule("InitialOpenItem","audit.createdDateTime","audit.modifiedDateTime","txnInformation.documentDate");
        addRule("LocationGroupMember","locationGroup.id");
        addRule("LocationGroup","primaryContact.","memberFilter");
        addRule("ReceivedPayment","arAdvanceTemplate.id","audit.modifiedDateTime");
        addRule("ReceivedPaymentLine","audit.modifiedDateTime","audit.createdBy","audit.modifiedBy");
        addRule("ReconciliationSourceRecord","bankAccountName");
        addRule("CreditCardTxnLineTemplate","accountLabel.","status","creditCardTxnTemplate.id","dimensions.class.","dimensions.department.","dimensions.location.",
                "dimensions.workOrder.","dimensions.contract.","dimensions.warehouse.");
        addRule("ElectronicReceipt","employee.","employeeContact.");
        addRule("CustomerEmailTemplate","txnDefinition.");

        addRule("DocumentLinePurchaseOrders","dimensions.class.","shipByDate");
        addRule("DocumentLineInventoryReceipt","dimensions.class.","dimensions.employee.","dimensions.workOrder.");

        // Inventory-style line entities share three dimension fragments, and each gets its own
        // copy of the list through addRule.
        arrType = new String[] {"dimensions.class.","dimensions.employee.","dimensions.workOrder."};

        addRule("DocumentLineInventoryScraporSpoilage",arrType);
        addRule("DocumentLineAdjustmentDecrease",arrType);
        addRule("DocumentLineInventoryDamagedGoods",arrType);
        addRule("DocumentLineJobReturns",arrType);
        addRule("DocumentLineAdjustmentDecreaseValue",arrType);
        addRule("DocumentLineInventoryTransferOut",arrType);
        addRule("DocumentLineIssuetoJob",arrType);
        addRule("DocumentLineSYSWarehouseTransferIn",arrType);
        addRule("DocumentLineAdjustmentIncrease",arrType);
        addRule("DocumentLine",arrType);
        addRule("StockableKitDocumentLine",arrType);
        addRule("DocumentLineInventoryTransferIn",arrType);
        addRule("DocumentLineInventoryShipper",arrType);
        addRule("DocumentLineBeginningBalance",arrType);
        addRule("DocumentLineAdjustmentIncreaseValue",arrType);
        addRule("DocumentLineSYSWarehouseTransferOut",arrType);

        // Purchasing line entities block shipByDate along with the class, contract, employee and
        // vendor dimensions.
        arrType = new String[] {"dimensions.class.","shipByDate","dimensions.contract.","dimensions.employee.","dimensions.vendor."};

        addRule("DocumentLinePurchaseOrdersforStock",arrType);
        addRule("DocumentLineSubcontracts",arrType);
        addRule("DocumentLineSubcontractCO",arrType);
        addRule("DocumentLineSubcontractInvoices",arrType);
        addRule("DocumentLinePurchaseOrderCO",arrType);
        addRule("DocumentLineVendorInvoices",arrType);
        addRule("DocumentLineNonCommitmentInvoices",arrType);
        addRule("DocumentLineVendorStockInvoices",arrType);
        addRule("DocumentLinePOReceiver",arrType);

        // These entities are limited only in the class and work-order dimensions. Two of them do
        // not start with "DocumentLine" but share the same list.
        arrType = new String[] {"dimensions.class.","dimensions.workOrder."};

        addRule("DocumentLineTest2",arrType);
        addRule("DocumentLineContractCO",arrType);
        addRule("DocumentLineSalesDocumentDetail",arrType);
        addRule("DocumentLineProjectContractInvoice",arrType);
        addRule("DocumentLineQuickBillInvoices",arrType);
        addRule("DocumentLineSalesdocument",arrType);
        addRule("DocumentLineContractInvoices",arrType);
        addRule("DocumentLineContracts",arrType);
        addRule("DocumentLineSubtotal",arrType);
        addRule("RateTableCreditCardLine",arrType);
        addRule("CustomerRefundLine",arrType);

        addRule("JournalEntryLineTemplate","dimensions.department.");
        addRule("PaymentLine","dimensions.class.","dimensions.department.","dimensions.location.");
        addRule("RateTableEmployeeExpenseLine","dimensions.class.","dimensions.workOrder.");
        addRule("RateTablePurchasingLine","dimensions.class.","dimensions.item.","item.");
        addRule("RateTableAccountsPayableLine","dimensions.class.");
        addRule("AccountingSequenceLine","audit.createdBy","audit.modifiedBy");
        addRule("WarehouseTransferLine","audit.createdBy","audit.modifiedBy","dimensions.class.","dimensions.employee.");
        // This is the last registration. Once the static block ends, the table is complete and,
        // with no other writer, stays fixed for the life of the class.
        addRule("ProjectEstimateLine","dimensions.warehouse.","dimensions.contract.");
    }

}
