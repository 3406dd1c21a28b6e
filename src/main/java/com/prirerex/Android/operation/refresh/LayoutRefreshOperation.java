/*
 * Refreshes a layout and, before the layout's metadata is applied, makes sure each card template
 * it links to exists locally. Templates that are still shells are refreshed in parallel on the
 * background executor. processDependencies blocks on a latch until every template has either
 * finished refreshing or been found complete. Any failure recorded by a worker is rethrown, so the
 * layout refresh fails.
 */
package com.prirerex.Android.operation.refresh;

import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.LayoutDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class LayoutRefreshOperation extends EntityRefreshOperation
{
  private final Layout _layout;

  private Exception _exception;
  @Inject EntityFactory _entityFactory;
  @Inject BackgroundExecutor _executor;

  public LayoutRefreshOperation(Layout layout)
  {
    super(layout);
    _layout = layout;
  }

  @Override protected void processDependencies(EntityDescriptor newDesc) throws Throwable
  {
    LayoutDescriptor desc = (LayoutDescriptor) newDesc;
    LinkDescriptor link = desc.links.get("cardTemplates");
    // With no cardTemplates link there are no templates, so nothing is waited for.
    if (link != null)
    {
      List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");
      // There is one count per descriptor. Shell templates count down when their refresh worker
      // ends and the others count down at once, so await returns only after all are handled. An
      // empty list gives a zero latch that returns immediately.
      CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());
      for (CardTemplateDescriptor cardTemplateDescriptor : cardTemplateDescriptors)
      {
        CardTemplate template = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
        template.persist();
        if (template.isShell())
        {
          _executor.execute(refreshCardTemplate(template, latch));
        }
        else
        {
          latch.countDown();
        }
      }

      latch.await();
      // Only the last failure written by a worker survives; earlier ones are overwritten.
      if (_exception != null) throw _exception;
    }
  }

  private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch)
  {
    return new Runnable()
    {
      @Override public void run()
      {
        try
        {
          EntityRefreshOperation op = template.refresh();
          op.waitForCompletion();
          // Any end state other than COMPLETED is recorded as a failure.
          if (!op.getState().equals(OperationState.COMPLETED))
          {
            _exception = new Exception("Failed to refresh CardTemplate");
          }
        }
        catch (InterruptedException e)
        {
          _exception = new Exception("CardTemplate update was interrupted", e);
        }
        catch (OperationException e)
        {
          _exception = new Exception("CardTemplate update didn't start correctly", e);
        }
        finally
        {
          // Counting down in finally keeps the await from blocking forever when the refresh
          // throws.
          latch.countDown();
        }
      }
    };
  }

  @Override
  public String getThreadDescription() {
    return _layout.toString();
  }
}
