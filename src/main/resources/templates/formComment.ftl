<div class="form-cell process-comment-field">
<#if comments??><table class="process-comments"><#list comments as c><tr><td>${c.username!?html}<br>${c.dateCreated!}</td><td style="width:${commentStatusWidth}">${c.status!?html}</td>
<td><#if c.messageType! == "richtext">${c.message!}<#else>${c.message!?html}</#if><#if c.attachment?has_content><br><a href="${path}${c.id}/${c.attachment?url}">${c.attachment?html}</a></#if></td></tr></#list></table></#if>
<#list element.getChildren(formData) as child>${child.render(formData)}</#list>
</div>
