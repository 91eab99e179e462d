<div class="process-action-reassign"><label>@@process.label.reassignTo@@</label><select name="process_reassign_user"><#list options![] as o><#if o.value != username!><option value="${o.value?html}">${o.label?html}</option></#if></#list></select>
<label>@@process.label.comment@@</label><textarea name="process_comment_reassign" rows="3"></textarea></div>
