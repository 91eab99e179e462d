<#assign p = element.properties>
<div class="form-cell assignment-form-actions">
<label>@@process.label.comment@@</label><textarea name="process_comment" rows="3"></textarea>
<div class="process-actions">
<#if p.enableApproval! == "true"><button type="submit" name="process_action" value="Approved">@@process.action.Approved@@</button>
<button type="submit" name="process_action" value="Rejected">@@process.action.Rejected@@</button>
<#else><button type="submit" name="process_action" value="Completed">@@process.action.Completed@@</button></#if>
<#if p.enableClarification! == "true"><#if p.clarificationActivityDefId!?contains(";")><select name="process_clarifyact"><#list p.clarificationActivityDefId?split(";") as a><option>${a?html}</option></#list></select>
<textarea name="process_comment_clarify" rows="2"></textarea></#if><button type="submit" name="process_action" value="Clarification">@@process.action.Clarification@@</button></#if>
<#if p.enableReassignment! == "true"><select name="process_reassign_user"><#list options![] as o><#if o.value != username!><option value="${o.value?html}">${o.label?html}</option></#if></#list></select>
<textarea name="process_comment_reassign" rows="2"></textarea><button type="submit" name="process_action" value="Reassignment">@@process.action.Reassignment@@</button></#if>
<#if p.enableWithdrawal! == "true"><button type="submit" name="process_action" value="Withdrawal">@@process.action.Withdrawal@@</button></#if>
</div>
<#if comments??><table class="process-comments"><#list comments as c><tr><td>${c.username!?html}<br>${c.dateCreated!}</td><td>${c.status!?html}</td><td>${c.message!?html}</td></tr></#list></table></#if>
</div>
