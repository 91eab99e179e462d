<div class="process-action-clarify"><label>@@process.label.clarifyTo@@</label><select name="process_clarifyact"><#list clarifyAct as id, name><option value="${id?html}">${name?html}</option></#list></select>
<label>@@process.label.comment@@</label><textarea name="process_comment_clarify" rows="3"></textarea></div>
